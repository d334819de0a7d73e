/*
 * Parses the whole JSON response as one Plan through UtilParser.parsePlan and keeps its "mensaje"
 * text.
 */
package com.tortalor.geokeda.app.ws.parsers;

import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultObject;
import com.tortalor.geokeda.content.model.Plan;

import org.json.JSONObject;

/**
 * Obtains all data of plan
 *
 */
public class ParserPlanDetail extends ParserJSONObject {

    @Override
    public Result parseJSONContent(JSONObject jsonObject) {
        ResultObject<Plan> result = new ResultObject<Plan>();
        try {
        
        // If parsePlan throws any exception, not only a JSONException, the message is never read
        // and httpstatus becomes 800.
        result.object = UtilParser.parsePlan(jsonObject);
        result.responseMessage = jsonObject.optString("mensaje");
            
        } catch (Exception e) {
            result.httpstatus = 800;
        }
        return result;
    }
}
