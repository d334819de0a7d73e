/*
 * Reads a JSON reply into a ResultObject, putting "mensaje" in responseMessage and "id" in the
 * object. Both keys are required; if "mensaje" is missing, the id is never read and httpstatus
 * becomes 800.
 */
package com.tortalor.geokeda.app.ws.parsers;

import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultObject;

import org.json.JSONException;
import org.json.JSONObject;

public class ParserSendMessage extends ParserJSONObject {
	
    @Override
    public Result parseJSONContent(JSONObject jsonObject) {
        ResultObject<String> result = new ResultObject<String>();
        try {
        	result.responseMessage = jsonObject.getString("mensaje");
        	result.object = jsonObject.getString("id");

        } catch (JSONException e) {

            result.httpstatus = 800;
        }
        return result;
    }

}
