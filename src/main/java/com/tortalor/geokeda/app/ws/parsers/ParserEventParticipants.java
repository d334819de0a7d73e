/*
 * Reads the participants of an event from the "asistentes" array into a ResultList, one entry per
 * array element through UtilParser.parseEventParticipant. Any "mensaje" is copied as well, and a
 * JSONException sets httpstatus to 800.
 */
package com.tortalor.geokeda.app.ws.parsers;

import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultList;
import com.tortalor.geokeda.content.model.UserGeneralList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserEventParticipants extends ParserJSONObject
{
	@Override
	public Result parseJSONContent(JSONObject jsonObject)
	{
		final ResultList<UserGeneralList> result = new ResultList<UserGeneralList>();
		
		try {
			if(jsonObject.has("asistentes"))
			{
				// NumElementos is required once "asistentes" exists. If it is missing, getInt
				// throws and the result is marked 800.
				if(jsonObject.getInt("NumElementos")>0)
				{
					JSONArray jsonArrayParticipants = jsonObject.getJSONArray("asistentes");
					for(int i=0,len=jsonArrayParticipants.length();i<len;i++)
						result.list.add(UtilParser.parseEventParticipant(jsonArrayParticipants.getJSONObject(i)));
				}
			}
			
			// The message is read whether or not participants were found, so a result can carry
			// both.
			if(jsonObject.has("mensaje"))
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
