/*
 * Reads the "Grupos" array into a ResultList of Group, or else keeps the message. A JSONException
 * sets 800.
 */
package com.tortalor.geokeda.app.ws.parsers;

import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultList;
import com.tortalor.geokeda.content.model.Group;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserGroups extends ParserJSONObject
{
	@Override
	public Result parseJSONContent(JSONObject jsonObject)
	{
		final ResultList<Group> result = new ResultList<Group>();
		
		try
		{
			// The key is matched with a capital G. Any other spelling falls through to the message
			// branch.
			if(jsonObject.has("Grupos"))
			{
				// A count of 0 leaves the list empty even if the array has items.
				if(jsonObject.getInt("NumElementos")>0)
				{
					JSONArray jsonArrayGroups = jsonObject.getJSONArray("Grupos");
					for(int i=0,len=jsonArrayGroups.length();i<len;i++)
						result.list.add(UtilParser.parseGroup(jsonArrayGroups.getJSONObject(i)));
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
