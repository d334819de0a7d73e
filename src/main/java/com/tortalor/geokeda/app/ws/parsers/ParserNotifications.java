/*
 * Turns the notifications response into a ResultList of Notification, building each item with
 * UtilParser.parseGeoActivity. When the list key is missing, it falls back to the server message.
 * Any JSONException ends parsing with httpstatus set to 800.
 */
package com.tortalor.geokeda.app.ws.parsers;

import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultList;
import com.tortalor.geokeda.content.model.Notification;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's notifications, read from the same keys as the activity entries.
 */
public class ParserNotifications extends ParserJSONObject {

    @Override
    public Result parseJSONContent(JSONObject jsonObject) {
        ResultList<Notification> result = new ResultList<Notification>();
        try {
            if (jsonObject.has("notificaciones")) {
                // A NumElementos of zero or less leaves the list empty even when the array is
                // present; a missing NumElementos throws and lands in the catch.
                if (jsonObject.getInt("NumElementos") > 0) {
                    JSONArray jsonArrayModels = jsonObject.getJSONArray("notificaciones");
                    for (int i = 0, len = jsonArrayModels.length(); i < len; i++) {
                        result.list.add(new Notification(UtilParser.parseGeoActivity(jsonArrayModels.getJSONObject(i))));
                    }
                }
            } else if (jsonObject.has("mensaje")) {
                result.responseMessage = jsonObject.getString("mensaje");
            }
        } catch (JSONException e) {
            // Items parsed before the failure stay in the returned list.
            result.httpstatus = 800;
        }
        return result;
    }

}
