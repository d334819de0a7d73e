/*
 * Turns a JSON reply into a ResultSuccess whose success flag is true only when "mensaje" is
 * exactly "ok"; "OK" or " ok" give false.
 */
package com.tortalor.geokeda.app.ws.parsers;

import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultSuccess;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Obtains the success of operation (only "ok" means operation well done)
 *
 */
public class ParserSuccess extends ParserJSONObject {

    @Override
    public Result parseJSONContent(JSONObject jsonObject) {
        ResultSuccess result = new ResultSuccess();
        try {

            // Without a "mensaje" key, success keeps its default value, and a JSONException sets
            // httpstatus to 800.
            if (jsonObject.has("mensaje")) {
                result.success = jsonObject.getString("mensaje").equals("ok");
            }

        } catch (JSONException e) {

            result.httpstatus = 800;
        }
        return result;
    }

}
