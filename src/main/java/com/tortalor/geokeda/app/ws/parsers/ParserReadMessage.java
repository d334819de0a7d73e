/*
 * Wraps a JSON response in a plain Result that carries only its "mensaje" text, left unset when
 * the key is absent; a JSONException while reading it sets httpstatus to 800.
 */
package com.tortalor.geokeda.app.ws.parsers;

import com.tortalor.geokeda.app.ws.results.Result;

import org.json.JSONException;
import org.json.JSONObject;

public class ParserReadMessage extends ParserJSONObject {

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
