/*
 * Builds and runs two GET calls for a province: a paged activity feed and a top-members list. A
 * static factory sets the call type and inputs. loadDataFromNetwork then builds the request, which
 * also picks the matching parser, executes it synchronously and parses the body. It copies the
 * HTTP code into the result when the parser left the status at 0.
 */
package com.tortalor.geokeda.app.ws.rsclients;

import com.tortalor.geokeda.common.Constants;
import android.net.Uri;

import com.tortalor.geokeda.app.ws.parsers.Parser;
import com.tortalor.geokeda.app.ws.parsers.ParserActivity;
import com.tortalor.geokeda.app.ws.parsers.ParserTopMembers;
import com.tortalor.geokeda.app.ws.results.Result;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

public class ClientCommunity extends CustomRetryRetrofitSpiceRequest<Result> {

	private static final int REQUEST_GEOACTIVITY = 0; 
	private static final int REQUEST_TOPMEMBERS = 1;
	
	/**
	 * Defaults to 0, the activity feed, when no factory has set it.
	 */
	int typeRquest;
	String idUser;
	String password;
	String province;
	int pos;
	
	Parser parser;

	public ClientCommunity() {
		super(Result.class);
	}

	@Override
	public Result loadDataFromNetwork() throws Exception {
		// This sets parser as a side effect, so it has to come before the parse call.
		Request req = createRequest();

		Response response = this.getOkHttpClient().newCall(req).execute();
		Result result = parser.parse(response.body().string());
		
		if (result.httpstatus == 0) {
			result.httpstatus = response.code();
			}
		return result;	
			}

	Request createRequest() {
		Request req = null;
		switch (typeRquest) {
		case REQUEST_GEOACTIVITY:
			req = initGeoActivity();
			break;
		case REQUEST_TOPMEMBERS:
			req = initTopMembers();
			break;
		}
		return req;
	}

	/* static builder */
	public static ClientCommunity requestGeoActivity(String idUser,
			String password, String province, int pos) {
		ClientCommunity client = new ClientCommunity();
		client.typeRquest = REQUEST_GEOACTIVITY;
		client.idUser = idUser;
		client.password = password;
		client.province = province;
		// Sent as the pos query parameter; only the activity feed request uses it.
		client.pos = pos;
		return client;
	}
	
	public static ClientCommunity requestTopMembers(String idUser,
			String password, String province) {
		ClientCommunity client = new ClientCommunity();
		client.typeRquest = REQUEST_TOPMEMBERS;
		client.idUser = idUser;
		client.password = password;
		client.province = province;
		return client;
	}
	
	// === Private builder of queries or urls
	private Request initGeoActivity() {
		parser = new ParserActivity();
		
		// For province "X" this yields URL_BACKEND + "/index.php/eventos/X/actividad/", keeping
		// the trailing slash.
		Uri.Builder urlBuilder = Uri
				.parse(Constants.URL_BACKEND+"/index.php"
						.concat("/eventos/")
						.concat(province)
						.concat("/actividad/")
						).buildUpon();
		
		// Added after the path, so pos 20 gives ".../actividad/?pos=20". A value of zero is sent
		// too and is never left out.
		urlBuilder.appendQueryParameter("pos", String.valueOf(pos));
		
		String url = urlBuilder.build().toString();
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		setCredentials(requestBuilder, idUser, password);
		
		return requestBuilder.build();
	}
	
	private Request initTopMembers() {
		parser = new ParserTopMembers();
		
		Uri.Builder urlBuilder = Uri
				.parse(Constants.URL_BACKEND+"/index.php"
						.concat("/usuario/")
						.concat(province)
						.concat("/top")
						).buildUpon();
		
		String url = urlBuilder.build().toString();
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		setCredentials(requestBuilder, idUser, password);
		
		return requestBuilder.build();
	}
	
}
