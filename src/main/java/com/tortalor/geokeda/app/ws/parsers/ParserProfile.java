/*
 * Reads a user profile JSON response. When a "mensaje" key is present with any value other than
 * "ok", only that message is kept. Otherwise the whole object is handed to UtilParser.parseProfile
 * to fill the user.
 */
package com.tortalor.geokeda.app.ws.parsers;

import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultGetProfile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Obtains the values of user
 *
 */
public class ParserProfile extends ParserJSONObject {

    @Override
    public Result parseJSONContent(JSONObject jsonObject) {
        ResultGetProfile result = new ResultGetProfile();
        try {
            if (jsonObject.has("mensaje")
                    && (!jsonObject.has("mensaje") || !jsonObject.getString("mensaje")
                            .equals("ok"))) {
                if (jsonObject.has("mensaje")) {
                    result.responseMessage = jsonObject.getString("mensaje");
                }

            } else {
            	
                // Reached both when there is no "mensaje" key and when its value is exactly "ok";
                // the comparison is case-sensitive, so "OK" takes the other branch.
                result.user = UtilParser.parseProfile(jsonObject);
            }
        } catch (JSONException e) {

            result.httpstatus = 800;
        }
        return result;
    }

}
