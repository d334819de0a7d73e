/*
 * Reads an event-assist reply. The message is copied whenever it is present, and the user's status
 * is read only when the message is "ok".
 */
package com.tortalor.geokeda.app.ws.parsers;

import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultPostEventAssist;

import org.json.JSONException;
import org.json.JSONObject;

public class ParserEventAssist extends ParserJSONObject {

	@Override
	public Result parseJSONContent(JSONObject content) {
		ResultPostEventAssist result = new ResultPostEventAssist();
		try {
			if (content.has("mensaje") && content.getString("mensaje").equals("ok")) {
				result.responseMessage = content.getString("mensaje");
				// A missing or non-integer status after "ok" throws and sets status 800, while the
				// message already copied stays set.
				result.statusOfUser = content.getInt("status");
			} else if (content.has("mensaje")) {
				result.responseMessage = content.getString("mensaje");
			}
		} catch (JSONException e) {
			result.httpstatus = 800;
		}
		return result;
	}
}
