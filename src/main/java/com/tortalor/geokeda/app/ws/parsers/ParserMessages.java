/*
 * Builds a ResultList of MessageUser from the "privados_usuario" array, or else keeps the message.
 * A JSONException sets 800.
 */
package com.tortalor.geokeda.app.ws.parsers;

import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultList;
import com.tortalor.geokeda.content.model.MessageUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserMessages extends ParserJSONObject
{
	@Override
	public Result parseJSONContent(JSONObject jsonObject)
	{
		final ResultList<MessageUser> result = new ResultList<MessageUser>();
		
		try
		{
			if(jsonObject.has("privados_usuario"))
			{
				// NumElementos must be present alongside the array, and a count of 0 leaves the
				// list empty.
				if(jsonObject.getInt("NumElementos")>0)
				{
					JSONArray jsonArrayMessages = jsonObject.getJSONArray("privados_usuario");
					for(int i=0,len=jsonArrayMessages.length();i<len;i++)
						result.list.add(UtilParser.parseMessageUser(jsonArrayMessages.getJSONObject(i)));
				}			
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
