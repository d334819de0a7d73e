/*
 * Fetches one of three informational texts from the backend with an authenticated GET and parses
 * it into a Result with ParserInfo. A static factory picks the text through typeRquest and stores
 * the user, password and province. loadDataFromNetwork then builds the request through
 * createRequest, which also assigns parser, and fills httpstatus from the response only when the
 * parser left it at 0.
 */
package com.tortalor.geokeda.app.ws.rsclients;

import com.tortalor.geokeda.common.Constants;
import android.net.Uri;

import com.tortalor.geokeda.app.ws.parsers.Parser;
import com.tortalor.geokeda.app.ws.parsers.ParserInfo;
import com.tortalor.geokeda.app.ws.results.Result;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

public class ClientInfo extends CustomRetryRetrofitSpiceRequest<Result>{

	/**
	 * Type codes chosen by the factories and matched only in createRequest.
	 */
	private static final int REQUEST_INFO_HELP = 0;
	private static final int REQUEST_INFO_TOUS = 1;
	private static final int REQUEST_TERMS_CREATE_EVENTS = 2;


	String province;
	String idUser;
	String password;

	Parser parser;
	int typeRquest;

	public ClientInfo() {
		super(Result.class);
	}

	@Override
	public Result loadDataFromNetwork() throws Exception {
		Request request = createRequest();
		Response response = getOkHttpClient().newCall(request).execute();
		Result result = parser.parse(response.body().string());
		if (result.httpstatus == 0)
			result.httpstatus = response.code();
		return result;
	}


	/**
	 * Returns null if typeRquest matches none of the three codes. Whichever init method runs also
	 * sets parser, so this call must come before parsing.
	 */
	Request createRequest() {
		Request request = null;
		switch (typeRquest) {
			case REQUEST_INFO_HELP:
				request = initForHelp();
				break;
			case REQUEST_INFO_TOUS:
				request = initForTous();
				break;
			case REQUEST_TERMS_CREATE_EVENTS:
				request = initForTermsCreateEvents();
				break;
		}
		return request;
	}

	public static ClientInfo requestInfoHelp(String idUser, String password, String province) {
		ClientInfo mClient = new ClientInfo();
		mClient.typeRquest = REQUEST_INFO_HELP;
		mClient.idUser = idUser;
		mClient.password = password;
		mClient.province = province;
		return mClient;
	}

	public static ClientInfo requestTOUS(String idUser, String password, String province) {
		ClientInfo mClient = new ClientInfo();
		mClient.typeRquest = REQUEST_INFO_TOUS;
		mClient.idUser = idUser;
		mClient.password = password;
		mClient.province = province;
		return mClient;
	}

	public static ClientInfo requestTermsCreateEvents(String idUser, String password, String province) {
		ClientInfo mClient = new ClientInfo();
		mClient.typeRquest = REQUEST_TERMS_CREATE_EVENTS;
		mClient.idUser = idUser;
		mClient.password = password;
		mClient.province = province;
		return mClient;
	}


	/**
	 * Sends a GET, since no body is set, to /usuario/{province}/ayuda; a null province makes
	 * concat throw NullPointerException.
	 */
	private Request initForHelp() {
		parser = new ParserInfo();
		String url = Constants.URL_BACKEND+"/index.php"+"/usuario/".concat(province).concat("/ayuda");
		Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
		String alternativeUrl = uriBuilder.build().toString();
		Request.Builder builderRequest = new Request.Builder();
		builderRequest.url(alternativeUrl);
		setCredentials(builderRequest,idUser,password);
		return builderRequest.build();
	}

	/**
	 * Differs from initForHelp only in its last path segment, condiciones.
	 */
	private Request initForTous() {
		parser = new ParserInfo();
		String url = Constants.URL_BACKEND+"/index.php"+"/usuario/".concat(province).concat("/condiciones");
		Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
		String alternativeUrl = uriBuilder.build().toString();
		Request.Builder builderRequest = new Request.Builder();
		builderRequest.url(alternativeUrl);
		setCredentials(builderRequest,idUser,password);
		return builderRequest.build();
	}

	/**
	 * The only text served under /eventos/ rather than /usuario/, with a path ending in
	 * condiciones_eventos.
	 */
	private Request initForTermsCreateEvents() {
		parser = new ParserInfo();
		String url = Constants.URL_BACKEND+"/index.php"+"/eventos/".concat(province).concat("/condiciones_eventos");
		Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
		String alternativeUrl = uriBuilder.build().toString();
		Request.Builder builderRequest = new Request.Builder();
		builderRequest.url(alternativeUrl);
		setCredentials(builderRequest,idUser,password);
		return builderRequest.build();
	}

}
