/*
 * Fills a ResultPostLogin with the user id, avatar, configuration entries, profile fields, API
 * token, username and email when the message is absent or "ok". Otherwise it stores the message.
 * Only "id" is strictly required, and the other scalar fields go through
 * UtilParser.getStringMapped.
 */
package com.tortalor.geokeda.app.ws.parsers;

import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultPostLogin;
import com.tortalor.geokeda.content.model.Configuration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Este parser se usa para parsear las respuestas a las peticiones de login.
 *
 */
public class ParserLogin extends ParserJSONObject
{	
	@Override
	public Result parseJSONContent(JSONObject jsonObject) 
	{
		final ResultPostLogin result = new ResultPostLogin();
		
		try
		{
			if(!jsonObject.has("mensaje") || (jsonObject.has("mensaje") && jsonObject.getString("mensaje").equals("ok")) ) // si no es ok interesa diferenciar errores?
			{
				// getString throws when "id" is missing, which aborts the rest of the parse and
				// marks the result 800.
				result.id = jsonObject.getString("id");		
				result.avatar = UtilParser.getStringMapped(jsonObject, "avatar");
				
				// A present "configuracion" that is not an array, or that has a non-object
				// element, throws and fails the whole login parse.
				if(jsonObject.has("configuracion"))
				{
					JSONArray array = jsonObject.getJSONArray("configuracion");
					for(int i = 0; i < array.length(); ++i)
					{
						Configuration conf = UtilParser.parseConfiguration(array.getJSONObject(i));
						// Entries the helper cannot turn into a Configuration come back as null
						// and are left out.
						if(conf != null)
							result.configuration.add(conf);
					}
				}
				
				// These profile fields are read through the same mapped-string helper as the
				// avatar, so they are handled apart from the strictly required id.
				result.cb_sexo = UtilParser.getStringMapped(jsonObject, "cb_sexo");
				result.cb_edad = UtilParser.getStringMapped(jsonObject, "cb_edad");
				result.cb_deportesfavoritos = UtilParser.getStringMapped(jsonObject, "cb_deportesfavoritos");
				result.cb_ocios = UtilParser.getStringMapped(jsonObject, "cb_ocios");
				result.cb_localidad = UtilParser.getStringMapped(jsonObject, "cb_localidad");				
				result.token_api = UtilParser.getStringMapped(jsonObject, "token_api");
				result.username = UtilParser.getStringMapped(jsonObject, "username");
				result.email = UtilParser.getStringMapped(jsonObject, "email");
				
			} else if(jsonObject.has("mensaje"))
			{
				result.responseMessage = jsonObject.getString("mensaje");
			}
			
		} catch(JSONException e)
		{
			result.httpstatus = 800;
		}		
		
		return result;
	}	
}
