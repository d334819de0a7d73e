/*
 * Reads the members of a group from "usuarios_grupo" into a ResultList, using
 * UtilParser.parseGroupParticipant for each element. A JSONException sets 800.
 */
package com.tortalor.geokeda.app.ws.parsers;

import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultList;
import com.tortalor.geokeda.content.model.UserGeneralList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserGroupParticipants extends ParserJSONObject
{
	@Override
	public Result parseJSONContent(JSONObject jsonObject)
	{
		final ResultList<UserGeneralList> result = new ResultList<UserGeneralList>();
		
		try
		{
			// When the array key exists, NumElementos is required and any "mensaje" is ignored.
			if(jsonObject.has("usuarios_grupo"))
			{
				if(jsonObject.getInt("NumElementos")>0)
				{
					JSONArray jsonArrayParticipants = jsonObject.getJSONArray("usuarios_grupo");
					for(int i=0,len=jsonArrayParticipants.length();i<len;i++)
						result.list.add(UtilParser.parseGroupParticipant(jsonArrayParticipants.getJSONObject(i)));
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
