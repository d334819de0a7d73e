/*
 * Returns one text from the first of "ayuda", "condiciones" or "condiciones_eventos" that is
 * present, and a JSONException gives 800.
 */
package com.tortalor.geokeda.app.ws.parsers;

import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultObject;

import org.json.JSONException;
import org.json.JSONObject;

public class ParserInfo extends ParserJSONObject 
{	
	@Override
	public Result parseJSONContent(JSONObject jsonObject) 
	{
		ResultObject<String> result = new ResultObject<String>();
		
		try
		{
			// Order sets priority. If a response had both "ayuda" and "condiciones", only "ayuda"
			// would be returned. With none of them, object stays unset.
			if(jsonObject.has("ayuda"))
				result.object = jsonObject.getString("ayuda");
			else if(jsonObject.has("condiciones"))
				result.object = jsonObject.getString("condiciones");
			else if(jsonObject.has("condiciones_eventos"))
				result.object = jsonObject.getString("condiciones_eventos");
		} catch(JSONException e)
		{
			result.httpstatus = 800;
		}
		
		return result;
	}
}
