/*
 * Reads the unread message count from "noleidos" without any error path.
 */
package com.tortalor.geokeda.app.ws.parsers;

import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultObject;

import org.json.JSONObject;

public class ParserMessagesNotRead extends ParserJSONObject
{
	@Override
	public Result parseJSONContent(JSONObject jsonObject)
	{
		final ResultObject<Integer> result = new ResultObject<Integer>();
		
		if(jsonObject.has("noleidos"))
		{
			// optInt never throws. A non-numeric value becomes 0, and an absent key leaves object
			// null.
			result.object = jsonObject.optInt("noleidos");
		}
		
		return result;
	}
	
}
