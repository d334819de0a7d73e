/*
 * Parses one group when the message is absent or "ok", otherwise keeps the message. A
 * JSONException gives 800.
 */
package com.tortalor.geokeda.app.ws.parsers;

import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultGetGroupDetail;

import org.json.JSONException;
import org.json.JSONObject;

public class ParserGroupDetail extends ParserJSONObject 
{	
	@Override
	public Result parseJSONContent(JSONObject jsonObject)	
	{
		ResultGetGroupDetail result = new ResultGetGroupDetail();
		
		try
		{
			if(!jsonObject.has("mensaje") || (jsonObject.has("mensaje") && jsonObject.getString("mensaje").equals("ok")))
			{
				// The root object itself holds the group fields, with no wrapping key.
				result.group = UtilParser.parseGroup(jsonObject);
			} else
			{
				if(jsonObject.has("mensaje"))
				{
					result.responseMessage = jsonObject.getString("mensaje");
				}
			}
		} catch(JSONException e)
		{
			result.httpstatus = 800;
		}
		
		return result;
	}
}
