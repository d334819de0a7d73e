/*
 * Reads the reply to editing an event. Only the message is kept.
 */
package com.tortalor.geokeda.app.ws.parsers;

import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultPostEditEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class ParserEditEvent extends ParserJSONObject {

	@Override
	public Result parseJSONContent(JSONObject content) {
		ResultPostEditEvent result = new ResultPostEditEvent();
		try {
			// The message is set only when mensaje is present and not "ok". For example,
			// {"mensaje":"ok"} and a reply with no mensaje both leave it unset.
			if(!content.has("mensaje") || 
					(content.has("mensaje") && !content.getString("mensaje").equals("ok"))) {
				if(content.has("mensaje"))
				result.responseMessage = content.getString("mensaje");
			}
		} catch (JSONException e) {
			result.httpstatus = 800;
		}
		return result;
	}
}
