/*
 * Builds and runs one authenticated GET request for the geo-offers of a province, then turns the
 * response body into a Result. The static factory requestGeoOffers stores the user, password and
 * province and picks the request type. loadDataFromNetwork then calls createRequest, whose init
 * method builds the request and also sets parser, so the parser exists only after createRequest
 * has run.
 */
package com.tortalor.geokeda.app.ws.rsclients;

import com.tortalor.geokeda.common.Constants;
import android.net.Uri;

import com.tortalor.geokeda.app.ws.parsers.Parser;
import com.tortalor.geokeda.app.ws.parsers.ParserGeoOffer;
import com.tortalor.geokeda.app.ws.results.Result;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

public class ClientGeoOffers extends CustomRetryRetrofitSpiceRequest<Result>{

	private static final int REQUEST_GEOOFFERS = 0;


	String province;
	String idUser;
	String password;

	Parser parser;
	int typeRquest;

	public ClientGeoOffers() {
		super(Result.class);
	}

	@Override
	public Result loadDataFromNetwork() throws Exception {
		Request request = createRequest();
		Response response = getOkHttpClient().newCall(request).execute();
		Result result = parser.parse(response.body().string());
		// A non-zero httpstatus set by the parser is kept. For example, a parser value of 0 with a
		// 404 response becomes 404, while a parser value of 200 stays 200.
		if (result.httpstatus == 0)
			result.httpstatus = response.code();
		return result;
	}


	Request createRequest() {
		Request request = null;
		switch (typeRquest) {
		case REQUEST_GEOOFFERS:
			request = initGeoOffers();
			break;
		}
		return request;
	}

	public static ClientGeoOffers requestGeoOffers(String idUser, String password, String province) {
		ClientGeoOffers mClient = new ClientGeoOffers();
		mClient.typeRquest = REQUEST_GEOOFFERS;
		mClient.idUser = idUser;
		mClient.password = password;
		mClient.province = province;
		return mClient;
	}




	private Request initGeoOffers() {
		parser = new ParserGeoOffer();
		// String.concat throws NullPointerException on a null province, so province must be set.
		// For province "M" the path ends in /index.php/geochollos/M, and the next step adds the
		// query ?prov=M.
		String url = Constants.URL_BACKEND+"/index.php"+"/geochollos/".concat(province);
		Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
		uriBuilder.appendQueryParameter("prov", String.valueOf(province));
		String alternativeUrl = uriBuilder.build().toString();
		Request.Builder builderRequest = new Request.Builder();
		builderRequest.url(alternativeUrl);
		setCredentials(builderRequest,idUser,password);
		return builderRequest.build();
	}

}
