/*
 * Builds and runs two photo-moderation calls: one fetches a province's image list for moderation,
 * the other posts a moderation request for one image. A static factory chooses the call type and
 * fills the fields. When loadDataFromNetwork runs, createRequest turns the type into an OkHttp
 * request and, as a side effect, picks the parser that turns the response body into a Result.
 */
package com.tortalor.geokeda.app.ws.rsclients;

import com.tortalor.geokeda.common.Constants;
import android.net.Uri;
import android.text.TextUtils;

import com.tortalor.geokeda.app.ws.parsers.Parser;
import com.tortalor.geokeda.app.ws.parsers.ParserModerateImages;
import com.tortalor.geokeda.app.ws.parsers.ParserResponse;
import com.tortalor.geokeda.app.ws.results.Result;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

public class ClientAdmin extends CustomRetryRetrofitSpiceRequest<Result> {

	private static final int REQUEST_GET_MODERATE_PHOTOS = 0;
	private static final int REQUEST_MODERATE_PHOTO = 1;

	/**
	 * Selects the branch taken in createRequest. It defaults to 0, so an instance made with the
	 * plain constructor builds the image-list request.
	 */
	int typeRquest;
	String idUser;
	String password;
	String province;
	String url_photo;
	String img_id;
	String catId;
	String groupId;
	String eventId;
	boolean moderar;
	
	Parser parser;

	public ClientAdmin() {
		super(Result.class);
	}

	@Override
	public Result loadDataFromNetwork() throws Exception {
		// This must run first, because it also assigns parser, which stays null until one of the
		// init methods sets it.
		Request req = createRequest();

		// OkHttp's execute() is synchronous; the whole body is then read into a string before
		// parsing.
		Response response = this.getOkHttpClient().newCall(req).execute();
		Result result = parser.parse(response.body().string());
		
		// A status set by the parser is kept; otherwise the HTTP code is copied in. For example, a
		// parsed body from a 403 reply reports 403.
		if (result.httpstatus == 0) {
			result.httpstatus = response.code();
			}
		return result;	
			}

	Request createRequest() {
		Request req = null;
		switch (typeRquest) {
		case REQUEST_GET_MODERATE_PHOTOS:
			req = initForGetModeratePhotos();
			break;
		case REQUEST_MODERATE_PHOTO:
			req = initForModeratePhoto();
			break;
		}
		return req;
	}

	/* static builder */
	public static ClientAdmin requestGetModeratePhotos(String idUser,
			String password, String province) {
		ClientAdmin client = new ClientAdmin();
		client.typeRquest = REQUEST_GET_MODERATE_PHOTOS;
		client.idUser = idUser;
		client.password = password;
		client.province = province;
		return client;
	}
	
	public static ClientAdmin requestModeratePhoto(String idUser,
			String password, String province, String catId, String groupId, String eventId, String img_id, String url_photo, boolean moderar) {
		ClientAdmin client = new ClientAdmin();
		client.typeRquest = REQUEST_MODERATE_PHOTO;
		client.idUser = idUser;
		client.password = password;
		client.province = province;
		client.catId = catId;
		client.groupId = groupId;
		client.eventId = eventId;
		client.img_id = img_id;
		client.url_photo = url_photo;
		client.moderar = moderar;
		return client;
	}
	
	// === Private builder of queries or urls
	private Request initForGetModeratePhotos() {
		parser = new ParserModerateImages();
		
		// The method call binds before +, so the path pieces are joined first. For province "X"
		// the URL is URL_BACKEND + "/index.php/moderacion/X/imagenes". A null province makes
		// concat throw.
		Uri.Builder urlBuilder = Uri
				.parse(Constants.URL_BACKEND+"/index.php"
						.concat("/moderacion/")
						.concat(province)
						.concat("/imagenes")
						).buildUpon();
		
		String url = urlBuilder.build().toString();
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		setCredentials(requestBuilder, idUser, password);
		
		return requestBuilder.build();
	}
	
	private Request initForModeratePhoto() {
		parser = new ParserResponse();
		
		Uri.Builder urlBuilder = Uri
				.parse(Constants.URL_BACKEND+"/index.php"
						.concat("/v1/moderacion/")
						.concat(province)
						.concat("/eliminar_modera")
						).buildUpon();
		
		String url = urlBuilder.build().toString();
		
		FormEncodingBuilder formBuilder = new FormEncodingBuilder();
		formBuilder.add("url_img", url_photo);
		formBuilder.add("id_img", img_id);
		// TextUtils.isEmpty is true for both null and "", so blank ids are left out of the form
		// rather than sent empty.
		if (!TextUtils.isEmpty(groupId)) {
			formBuilder.add("group_id", groupId);
		}
		if (!TextUtils.isEmpty(catId)) {
			formBuilder.add("catid", catId);
		}
		if (!TextUtils.isEmpty(eventId)) {
			formBuilder.add("eid", eventId);
		}
		// Sent only when true; a false flag sends no moderar field at all.
		if(moderar){
			formBuilder.add("moderar", "1");
		}
		RequestBody formBody = formBuilder.build();
		
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		requestBuilder.post(formBody);
		setCredentials(requestBuilder, idUser, password);
		
		return requestBuilder.build();
	}
	
}
