/*
 * Builds and runs the notification-settings calls and the province-configuration call. Each static
 * factory sets the call type and its inputs. loadDataFromNetwork asks createRequest for the OkHttp
 * request, which also installs the parser for that call. It then executes the request
 * synchronously, parses the body and falls back to the HTTP code when the parser leaves httpstatus
 * at 0. Two of the calls use the same configuracion path and differ only as GET versus form POST.
 * The provinces call reads a static XML file without credentials.
 */
package com.tortalor.geokeda.app.ws.rsclients;

import com.tortalor.geokeda.common.Constants;
import android.net.Uri;

import com.tortalor.geokeda.app.ws.parsers.Parser;
import com.tortalor.geokeda.app.ws.parsers.ParserConfigurations;
import com.tortalor.geokeda.app.ws.parsers.ParserProvincesXML;
import com.tortalor.geokeda.app.ws.parsers.ParserResponse;
import com.tortalor.geokeda.app.ws.results.Result;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

public class ClientConfiguration extends CustomRetryRetrofitSpiceRequest<Result> {

	private static final int REQUEST_CONFIGURATION = 0; 
	private static final int REQUEST_CONFIGURATION_NOTIF = 1;
	private static final int REQUEST_CONFIGURATION_GROUPS = 2;
	private static final int REQUEST_PROVINCES = 3;
	
	/**
	 * Defaults to 0, REQUEST_CONFIGURATION, when no factory has set it.
	 */
	int typeRquest;
	String idUser;
	String password;
	String province;
	/**
	 * uid and confi are form values for the notification POST; confi and tipo are form values for
	 * the groups POST.
	 */
	String uid;
	String confi;
	String tipo;
	
	
	Parser parser;

	public ClientConfiguration() {
		super(Result.class);
	}

	@Override
	public Result loadDataFromNetwork() throws Exception {
		// Run this before parse, because it is where parser gets assigned.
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
		case REQUEST_CONFIGURATION:
			req = initREQUEST_CONFIGURATION();
			break;
		case REQUEST_CONFIGURATION_NOTIF:
			req = initREQUEST_CONFIGURATION_NOTIF();
			break;
		case REQUEST_CONFIGURATION_GROUPS:
			req = initREQUEST_CONFIGURATION_GROUPS();
			break;
		case REQUEST_PROVINCES:
			req = initProvinces();
			break;
		}
		return req;
	}

	/* static builder */
	public static ClientConfiguration requestConfiguration(String idUser,
			String password, String province) {
		ClientConfiguration client = new ClientConfiguration();
		client.typeRquest = REQUEST_CONFIGURATION;
		client.idUser = idUser;
		client.password = password;
		client.province = province;
		return client;
	}
	/**
	 * Posts to conf_grupos_categorias; idUser is sent both as credentials and as the user form
	 * field.
	 */
	public static ClientConfiguration requestConfigurationGruposCategories(String idUser,
			String password, String province, String confi, String tipo) {
		ClientConfiguration client = new ClientConfiguration();
		client.typeRquest = REQUEST_CONFIGURATION_GROUPS;
		client.idUser = idUser;
		client.password = password;
		client.province = province;
		client.confi = confi;
		client.tipo = tipo;
		return client;
	}
	public static ClientConfiguration requestConfigurationNotif(String idUser,
			String password, String province, String uid, String confi) {
		ClientConfiguration client = new ClientConfiguration();
		client.typeRquest = REQUEST_CONFIGURATION_NOTIF;
		client.idUser = idUser;
		client.password = password;
		client.province = province;
		client.uid = uid;
		client.confi = confi;
		return client;
	}
	/**
	 * Needs no user data, because the provinces request is built without credentials.
	 */
	public static ClientConfiguration requestProvinces() {
		ClientConfiguration client = new ClientConfiguration();
		client.typeRquest = REQUEST_PROVINCES;
		return client;
	}
	
	// === Private builder of queries or urls
	private Request initREQUEST_CONFIGURATION() {
		parser = new ParserConfigurations();
		
		// Built as a plain string, not with Uri.Builder. For province "X" it is URL_BACKEND +
		// "/index.php/notificacion/X/configuracion", fetched with GET.
		String url = Constants.URL_BACKEND+"/index.php"
				.concat("/notificacion/")
				.concat(province)
				.concat("/configuracion")
				;
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		setCredentials(requestBuilder, idUser, password);
		
		return requestBuilder.build();
	}
	/**
	 * Uses the same path as initREQUEST_CONFIGURATION, but sends a POST carrying confi and uid, so
	 * only the HTTP method and body separate the two calls.
	 */
	private Request initREQUEST_CONFIGURATION_NOTIF() {
		parser = new ParserResponse();
		
		Uri.Builder urlBuilder = Uri
				.parse(Constants.URL_BACKEND+"/index.php"
						.concat("/notificacion/")
						.concat(province)
						.concat("/configuracion")
						).buildUpon();
		
		String url = urlBuilder.build().toString();
		
		FormEncodingBuilder formBuilder = new FormEncodingBuilder();
		formBuilder.add("confi", confi);
		formBuilder.add("uid", uid);
		RequestBody formBody = formBuilder.build();
		
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		requestBuilder.post(formBody);
		setCredentials(requestBuilder, idUser, password);
		
		return requestBuilder.build();
	}
	private Request initREQUEST_CONFIGURATION_GROUPS() {
		parser = new ParserResponse();
		
		Uri.Builder urlBuilder = Uri
				.parse(Constants.URL_BACKEND+"/index.php"
						.concat("/notificacion/")
						.concat(province)
						.concat("/conf_grupos_categorias")
						).buildUpon();
		
		String url = urlBuilder.build().toString();
		
		FormEncodingBuilder formBuilder = new FormEncodingBuilder();
		formBuilder.add("confi", confi);
		// idUser is also sent in the form here, in addition to the credentials added below.
		formBuilder.add("user", idUser);
		formBuilder.add("tipo", tipo);
		RequestBody formBody = formBuilder.build();
		
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		requestBuilder.post(formBody);
		setCredentials(requestBuilder, idUser, password);
		
		return requestBuilder.build();
	}
	private Request initProvinces() {
		parser = new ParserProvincesXML();
		
		// Unlike the other calls, this URL has no "/index.php" prefix; the file sits directly
		// under URL_BACKEND at "/configapp/config.xml".
		Uri.Builder urlBuilder = Uri
				.parse(Constants.URL_BACKEND
						.concat("/configapp/config.xml")
						).buildUpon();
		
		String url = urlBuilder.build().toString();
		Request.Builder requestBuilder = new Request.Builder();
		// No setCredentials call is made, so this request carries no user credentials;
		// ParserProvincesXML reads the reply.
		requestBuilder.url(url);
		
		return requestBuilder.build();
	}
}
