/*
 * Parses a single private message from the "privado" object. Without it, the parser keeps the
 * message, and a JSONException gives 800.
 */
package com.tortalor.geokeda.app.ws.parsers;

import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultObject;
import com.tortalor.geokeda.content.model.MessageUser;

import org.json.JSONException;
import org.json.JSONObject;

public class ParserMessage extends ParserJSONObject
{
	@Override
	public Result parseJSONContent(JSONObject jsonObject) 
	{
		ResultObject<MessageUser> result = new ResultObject<MessageUser>();
		
		try
		{
			if(jsonObject.has("privado"))
			{
				// A "privado" value that is not an object throws and marks the result 800.
				result.object = UtilParser.parseMessageUser(jsonObject.getJSONObject("privado"));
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
