package com.tortalor.geokeda.app.ws.parsers;

import com.tortalor.geokeda.app.ws.results.Result;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Obtain the control response message. If the value is "ok" means that the operation
 * was well done.
 *
 */
public class ParserResponse extends ParserJSONObject {
	
    /**
     * Only the message is kept; a missing "mensaje" leaves it null, and a non-string value sets
     * status 800.
     */
    @Override
    public Result parseJSONContent(JSONObject jsonObject) {
        Result result = new Result();
        try {
        	if (jsonObject.has("mensaje")) {
        	    result.responseMessage = jsonObject.getString("mensaje");
            } 
        } catch (JSONException e) {

            result.httpstatus = 800;
        }
        return result;
    }
}
