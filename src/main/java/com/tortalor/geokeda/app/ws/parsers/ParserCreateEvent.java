/*
 * Reads the reply to creating an event. A "mensaje" other than "ok" is kept as the response
 * message; otherwise the new event id is read from "eid".
 */
package com.tortalor.geokeda.app.ws.parsers;

import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultPostCreateEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class ParserCreateEvent extends ParserJSONObject {

	@Override
	public Result parseJSONContent(JSONObject content) {
		ResultPostCreateEvent result = new ResultPostCreateEvent();
		try {
			// The condition reduces to "mensaje present and not ok". With no mensaje, or with
			// mensaje "ok", eid is required, and a missing eid sets status 800.
			if(content.has("mensaje") && 
					(!content.has("mensaje") || !content.getString("mensaje").equals("ok"))) {
				if(content.has("mensaje"))
				result.responseMessage = content.getString("mensaje");
			} else {
				result.idEvent = content.getString("eid");
			}
		} catch (JSONException e) {
			result.httpstatus = 800;
		}
		return result;
	}
}
