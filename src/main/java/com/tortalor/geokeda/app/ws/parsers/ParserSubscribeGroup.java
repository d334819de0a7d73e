/*
 * Keeps the "mensaje" text of a JSON reply in a plain Result. The key is required, and when it is
 * missing the JSONException sets httpstatus to 800.
 */
package com.tortalor.geokeda.app.ws.parsers;

import com.tortalor.geokeda.app.ws.results.Result;

import org.json.JSONException;
import org.json.JSONObject;

public class ParserSubscribeGroup extends ParserJSONObject {

    @Override
    public Result parseJSONContent(JSONObject jsonObject) {
        Result result = new Result();
        try {

            result.responseMessage = jsonObject.getString("mensaje");

        } catch (JSONException e) {

            result.httpstatus = 800;
        }
        return result;
    }

}
