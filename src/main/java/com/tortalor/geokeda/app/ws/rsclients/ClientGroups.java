/*
 * Builds and runs one of ten authenticated requests against a group backend: subscribing and
 * unsubscribing, listing groups, a group's posts or participants, group details, and creating,
 * replying to, editing or removing posts. Each static request factory creates a fresh instance,
 * stores its arguments in package fields and sets typeRquest. loadDataFromNetwork later calls
 * createRequest, which dispatches on typeRquest to one init method that builds the request and
 * picks the matching parser. Listing and detail calls are GETs with their values in the path;
 * subscription, edit and removal send form-encoded POSTs; new posts and replies send multipart
 * POSTs that may carry one image.
 */
package com.tortalor.geokeda.app.ws.rsclients;

import com.tortalor.geokeda.common.Constants;
import android.net.Uri;

import com.tortalor.geokeda.app.ws.parsers.Parser;
import com.tortalor.geokeda.app.ws.parsers.ParserGroupDetail;
import com.tortalor.geokeda.app.ws.parsers.ParserGroupParticipants;
import com.tortalor.geokeda.app.ws.parsers.ParserGroupWall;
import com.tortalor.geokeda.app.ws.parsers.ParserGroups;
import com.tortalor.geokeda.app.ws.parsers.ParserResponse;
import com.tortalor.geokeda.app.ws.parsers.ParserSendPost;
import com.tortalor.geokeda.app.ws.parsers.ParserSubscribeGroup;
import com.tortalor.geokeda.app.ws.parsers.ParserUnsubscribeGroup;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.content.model.FileToUpload;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;

public class ClientGroups extends CustomRetryRetrofitSpiceRequest<Result> {

	/**
	 * Request type codes read only by createRequest; each factory sets exactly one of them in
	 * typeRquest.
	 */
	private static final int REQUEST_SUBCRIBE = 0;
	private static final int REQUEST_UNSUBCRIBE = 1;
	private static final int REQUEST_GET_GROUPS = 2;
	private static final int REQUEST_GROUP_WALL = 3;
	private static final int REQUEST_GROUP_DETAIL = 4;
	private static final int REQUEST_GROUP_PARTICIPANTS = 5;
	private static final int REQUEST_POST = 6;
	private static final int REQUEST_POST_REPLY = 7;
	private static final int REQUEST_POST_EDIT = 8;
	private static final int REQUEST_POST_REMOVE = 9;



	/**
	 * Request inputs are set by the factories and read by the init methods, and any field a
	 * factory does not set stays null or 0. gid is filled only for subscribe and unsubscribe,
	 * while every other group call puts its group id into idGroup.
	 */
	String province;
	String gid;
	String nameGroup;
	String idUser;
	String password;
	String idcat;
	String post;
	int pos;
	FileToUpload file;
	String idGroup;
	String replyPID;
	String idPost;
	/**
	 * Assigned by whichever init method runs, so it is null until createRequest has been called.
	 */
	Parser parser;
	int typeRquest;

	public ClientGroups() {
		super(Result.class);
	}

	@Override
	public Result loadDataFromNetwork() throws Exception {
		// createRequest must come before the parse call below, because it is what assigns parser.
		Request request = createRequest();
		Response response = getOkHttpClient().newCall(request).execute();
		Result result = parser.parse(response.body().string());
		// The parser's own httpstatus is kept when non-zero; only a 0 is replaced by the HTTP
		// response code.
		if (result.httpstatus == 0)
			result.httpstatus = response.code();
		return result;
	}


	/**
	 * Returns null when typeRquest matches none of the ten codes.
	 */
	Request createRequest() {
		Request request = null;
		switch (typeRquest) {
			case REQUEST_SUBCRIBE:
				request = initForSubcribe();
				break;
			case REQUEST_UNSUBCRIBE:
				request = initForUnsubcribe();
				break;
			case REQUEST_GET_GROUPS:
				request = initREQUEST_GET_GROUPS();
				break;
			case REQUEST_GROUP_WALL:
				request = initREQUEST_GROUP_WALL();
				break;
			case REQUEST_GROUP_DETAIL:
				request = initREQUEST_GROUP_DETAIL();
				break;
			case REQUEST_GROUP_PARTICIPANTS:
				request = initREQUEST_GROUP_PARTICIPANTS();
				break;
			case REQUEST_POST:
				request = initForPost();
				break;
			case REQUEST_POST_REPLY:
				request = initForPostReply();
				break;
			case REQUEST_POST_EDIT:
				request = initForPostEdit();
				break;
			case REQUEST_POST_REMOVE:
				request = initForPostRemove();
				break;

		}

		return request;
	}

	/**
	 * The gid argument is stored in idGroup, not gid; file may be null for a text-only post.
	 */
	public static ClientGroups requestPost(String idUser, String password, String province, String gid, String nameGroup, String message, FileToUpload file) {
		ClientGroups mClient = new ClientGroups();
		mClient.typeRquest = REQUEST_POST;
		mClient.idUser = idUser;
		mClient.password = password;
		mClient.province = province;
		mClient.idGroup = gid;
		mClient.nameGroup = nameGroup;
		mClient.post = message;
		mClient.file = file;
		return mClient;
	}

	/**
	 * Fills the same fields as requestPost plus replyPID, which is sent as the pid part of the
	 * multipart body.
	 */
	public static ClientGroups requestPostReply(String idUser, String password, String province, String gid, String nameGroup, String pid,String message, FileToUpload file) {
		ClientGroups mClient = new ClientGroups();
		mClient.typeRquest = REQUEST_POST_REPLY;
		mClient.idUser = idUser;
		mClient.password = password;
		mClient.province = province;
		mClient.idGroup = gid;
		mClient.nameGroup = nameGroup;
		mClient.post = message;
		mClient.file = file;
		mClient.replyPID = pid;
		return mClient;
	}

	/**
	 * Subscribe and unsubscribe are the only calls that use the gid field; ngru is kept as
	 * nameGroup and sent in the form.
	 */
	public static ClientGroups requestSubcribe(String idUser, String password, String province,String gid, String ngru) {
		ClientGroups mClient = new ClientGroups();
		mClient.typeRquest = REQUEST_SUBCRIBE;
		mClient.idUser = idUser;
		mClient.password = password;
		mClient.province = province;
		mClient.gid = gid;
		mClient.nameGroup=ngru;
		return mClient;
	}

	public static ClientGroups requestUnsubcribe(String idUser, String password, String province,String gid, String ngru) {
		ClientGroups mClient = new ClientGroups();
		mClient.typeRquest = REQUEST_UNSUBCRIBE;
		mClient.idUser = idUser;
		mClient.password = password;
		mClient.province = province;
		mClient.gid = gid;
		mClient.nameGroup=ngru;
		return mClient;
	}

	/**
	 * prim is stored as pos and becomes the last path segment of the listing URL, after idcat.
	 */
	public static ClientGroups requestGetGroups(String idUser, String password, String province, String idcat, int prim) {
		ClientGroups mClient = new ClientGroups();
		mClient.typeRquest = REQUEST_GET_GROUPS;
		mClient.idUser = idUser;
		mClient.password = password;
		mClient.province = province;
		mClient.idcat=idcat;
		mClient.pos = prim;
		return mClient;
	}

	/**
	 * cid is stored as idGroup, and pos becomes the final path segment of the wall URL.
	 */
	public static ClientGroups requestGroupWall(String idUser,String password, String province, String cid, int pos) {
		ClientGroups mClient = new ClientGroups();
		mClient.typeRquest = REQUEST_GROUP_WALL;
		mClient.idUser = idUser;
		mClient.password = password;
		mClient.province = province;
		mClient.idGroup = cid;
		mClient.pos = pos;
		return mClient;
	}

	public static ClientGroups requestGroupDetail(String idUser, String password, String province, String id) {
		ClientGroups mClient = new ClientGroups();
		mClient.typeRquest = REQUEST_GROUP_DETAIL;
		mClient.idUser = idUser;
		mClient.password = password;
		mClient.province = province;
		mClient.idGroup = id;
		return mClient;
	}

	public static ClientGroups requestGroupParticipants(String idUser,String password, String province, String id, int pos) {
		ClientGroups mClient = new ClientGroups();
		mClient.typeRquest = REQUEST_GROUP_PARTICIPANTS;
		mClient.idUser = idUser;
		mClient.password = password;
		mClient.province = province;
		mClient.idGroup = id;
		mClient.pos = pos;
		return mClient;
	}

	/**
	 * idp is used both in the URL path and as the id_comentario form field; message goes out as
	 * the comment field.
	 */
	public static ClientGroups requestPostEdit(String idUser,String password, String province, String idp, String message) {
		ClientGroups mClient = new ClientGroups();
		mClient.typeRquest = REQUEST_POST_EDIT;
		mClient.idUser = idUser;
		mClient.password = password;
		mClient.province = province;
		mClient.idPost = idp;
		mClient.post = message;
		return mClient;
	}

	/**
	 * Only the post id is needed; it is sent both in the URL path and as the id_comentario form
	 * field.
	 */
	public static ClientGroups requestPostRemove(String idUser,String password, String province, String idp) {
		ClientGroups mClient = new ClientGroups();
		mClient.typeRquest = REQUEST_POST_REMOVE;
		mClient.idUser = idUser;
		mClient.password = password;
		mClient.province = province;
		mClient.idPost = idp;
		return mClient;
	}



	/**
	 * POSTs prov, gid and ngru as a form to the v2 subscription path; unsubscribe uses a path
	 * without v2.
	 */
	private Request initForSubcribe() {
		parser = new ParserSubscribeGroup();
		String url = Constants.URL_BACKEND+"/index.php"+"/v2/grupo/".concat(province).concat("/suscrip");
		Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
		String alternativeUrl = uriBuilder.build().toString();
		FormEncodingBuilder formBuilder = new FormEncodingBuilder();
		formBuilder.add("prov", province);
		formBuilder.add("gid", gid);
		formBuilder.add("ngru", nameGroup);
		Request.Builder builderRequest = new Request.Builder();
		builderRequest.url(alternativeUrl);
		builderRequest.post(formBuilder.build());
		setCredentials(builderRequest,idUser,password);
		return builderRequest.build();
	}


	/**
	 * Sends the same three form fields as initForSubcribe to /grupo/{province}/Bsuscrip and reads
	 * the reply with ParserUnsubscribeGroup.
	 */
	private Request initForUnsubcribe() {
		parser = new ParserUnsubscribeGroup();
		String url = Constants.URL_BACKEND+"/index.php"+"/grupo/".concat(province).concat("/Bsuscrip");
		Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
		String alternativeUrl = uriBuilder.build().toString();
		FormEncodingBuilder formBuilder = new FormEncodingBuilder();
		formBuilder.add("prov", province);
		formBuilder.add("gid", gid);
		formBuilder.add("ngru", nameGroup);
		Request.Builder builderRequest = new Request.Builder();
		builderRequest.url(alternativeUrl);
		builderRequest.post(formBuilder.build());
		setCredentials(builderRequest,idUser,password);
		return builderRequest.build();
	}

	private Request initREQUEST_GET_GROUPS() {
		parser = new ParserGroups();
		String url = Constants.URL_BACKEND+"/index.php"+"/grupo/".concat(province).concat("/listaGrupos/");
		// idcat and pos are joined on as two more path segments. For province "M", idcat "4" and
		// pos 20, the path ends in /grupo/M/listaGrupos/4/20.
		Uri.Builder uriBuilder = Uri.parse(url.concat(idcat).concat("/").concat(String.valueOf(pos))).buildUpon();
		String alternativeUrl = uriBuilder.build().toString();
		Request.Builder builderRequest = new Request.Builder();
		builderRequest.url(alternativeUrl);
		setCredentials(builderRequest,idUser,password);
		return builderRequest.build();
	}

	/**
	 * Lists a group's posts from /grupo/{province}/listaPosts/{idGroup}/{pos}, sent as a GET
	 * because no body is set.
	 */
	private Request initREQUEST_GROUP_WALL() {
		parser = new ParserGroupWall();
		String url = Constants.URL_BACKEND+"/index.php"+"/grupo/".concat(province).concat("/listaPosts/");
		Uri.Builder uriBuilder = Uri.parse(url.concat(idGroup).concat("/").concat(String.valueOf(pos))).buildUpon();
		String alternativeUrl = uriBuilder.build().toString();
		Request.Builder builderRequest = new Request.Builder();
		builderRequest.url(alternativeUrl);
		setCredentials(builderRequest,idUser,password);
		return builderRequest.build();
	}

	/**
	 * Fetches one group from /grupo/{province}/verGrupo/{idGroup} with a GET, since no body is
	 * set.
	 */
	private Request initREQUEST_GROUP_DETAIL() {
		parser = new ParserGroupDetail();
		String url = Constants.URL_BACKEND+"/index.php"+"/grupo/".concat(province).concat("/verGrupo/").concat(idGroup);
		Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
		String alternativeUrl = uriBuilder.build().toString();
		Request.Builder builderRequest = new Request.Builder();
		builderRequest.url(alternativeUrl);
		setCredentials(builderRequest,idUser,password);
		return builderRequest.build();
	}

	/**
	 * Uses the same path pattern as the wall listing but with listaUsers, parsed by
	 * ParserGroupParticipants.
	 */
	private Request initREQUEST_GROUP_PARTICIPANTS() {
		parser = new ParserGroupParticipants();
		String url = Constants.URL_BACKEND+"/index.php"+"/grupo/".concat(province).concat("/listaUsers/");
		Uri.Builder uriBuilder = Uri.parse(url.concat(idGroup).concat("/").concat(String.valueOf(pos))).buildUpon();
		String alternativeUrl = uriBuilder.build().toString();
		Request.Builder builderRequest = new Request.Builder();
		builderRequest.url(alternativeUrl);
		setCredentials(builderRequest,idUser,password);
		return builderRequest.build();
	}

	/**
	 * Uses a multipart form so that an image can travel in the same body as the text parts gid,
	 * text, prov and ngru.
	 */
	private Request initForPost() {
		parser = new ParserSendPost();
		String url = Constants.URL_BACKEND+"/index.php"+"/grupo/".concat(province).concat("/newPostW");
		MultipartBuilder mMultipartBuilder = new MultipartBuilder();
		mMultipartBuilder.type(MultipartBuilder.FORM);
		mMultipartBuilder.addFormDataPart("gid", idGroup);
		mMultipartBuilder.addFormDataPart("text", post);
		mMultipartBuilder.addFormDataPart("prov", province);
		mMultipartBuilder.addFormDataPart("ngru", nameGroup);

		// With a file, two parts are added. rotacion[0] holds the file's exif value as text, and
		// img[0] holds the file's contents under its last name segment, with a media type from
		// getSecureMimeTypeForImage on that name. Without a file, only the text parts are sent.
		if (file != null) {
			mMultipartBuilder.addFormDataPart("rotacion[0]", String.valueOf(file.exif));
			File mFile = new File(file.path);
			mMultipartBuilder.addFormDataPart("img[0]", mFile.getName(), RequestBody.create(MediaType.parse(getSecureMimeTypeForImage(mFile.getName())), mFile));
		}
		RequestBody requestBody = mMultipartBuilder.build();
		Request.Builder builderRequest = new Request.Builder();
		builderRequest.addHeader("Content-Type","multipart/form-data");
		builderRequest.url(url);
		builderRequest.post(requestBody);
		setCredentials(builderRequest,idUser,password);
		return builderRequest.build();
	}

	/**
	 * Builds the same multipart body as initForPost plus one extra pid part, aimed at replyPostW;
	 * ParserSendPost reads the reply for both.
	 */
	private Request initForPostReply() {
		parser = new ParserSendPost();
		String url = Constants.URL_BACKEND+"/index.php"+"/grupo/".concat(province).concat("/replyPostW");
		MultipartBuilder mMultipartBuilder = new MultipartBuilder();
		mMultipartBuilder.type(MultipartBuilder.FORM);
		mMultipartBuilder.addFormDataPart("gid", idGroup);
		mMultipartBuilder.addFormDataPart("text", post);
		mMultipartBuilder.addFormDataPart("prov", province);
		mMultipartBuilder.addFormDataPart("ngru", nameGroup);
		mMultipartBuilder.addFormDataPart("pid", replyPID);

		if (file != null) {
			mMultipartBuilder.addFormDataPart("rotacion[0]", String.valueOf(file.exif));
			File mFile = new File(file.path);
			mMultipartBuilder.addFormDataPart("img[0]", mFile.getName(), RequestBody.create(MediaType.parse(getSecureMimeTypeForImage(mFile.getName())), mFile));
		}
		RequestBody requestBody = mMultipartBuilder.build();
		Request.Builder builderRequest = new Request.Builder();
		builderRequest.addHeader("Content-Type","multipart/form-data");
		builderRequest.url(url);
		builderRequest.post(requestBody);
		setCredentials(builderRequest, idUser, password);
		return builderRequest.build();
	}


	/**
	 * Edits a post by POSTing its id and new text as form fields to
	 * /grupo/{province}/{idPost}/post_editar, with ParserResponse reading the reply.
	 */
	private Request initForPostEdit() {
		parser = new ParserResponse();
		FormEncodingBuilder formBodyBuilder = new FormEncodingBuilder();
		formBodyBuilder.add("id_comentario", idPost);
		formBodyBuilder.add("comment", post);
		Request.Builder builderRequest = new Request.Builder();
		builderRequest.url(Constants.URL_BACKEND+"/index.php"+"/grupo/".concat(province).concat("/").concat(idPost).concat("/post_editar"));
		builderRequest.post(formBodyBuilder.build());
		setCredentials(builderRequest,idUser,password);
		return builderRequest.build();
	}

	/**
	 * Works like initForPostEdit but without the comment field, aimed at post_borrar.
	 */
	private Request initForPostRemove() {
		parser = new ParserResponse();
		FormEncodingBuilder formBodyBuilder = new FormEncodingBuilder();
		formBodyBuilder.add("id_comentario", idPost);
		Request.Builder builderRequest = new Request.Builder();
		builderRequest.url(Constants.URL_BACKEND+"/index.php"+"/grupo/".concat(province).concat("/").concat(idPost).concat("/post_borrar"));
		builderRequest.post(formBodyBuilder.build());
		setCredentials(builderRequest,idUser,password);
		return builderRequest.build();
	}
}
