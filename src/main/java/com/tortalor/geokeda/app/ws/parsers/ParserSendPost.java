/*
 * Reads the reply to a sent post: the required "mensaje", an id from "id" or else from "idreply",
 * and a Photo parsed from the same object when it has "url_img".
 */
package com.tortalor.geokeda.app.ws.parsers;

import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultPostSendPost;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response of sent post. Hold the reply id and the photo if attached.
 *
 */
public class ParserSendPost extends ParserJSONObject {
	
    @Override
    public Result parseJSONContent(JSONObject jsonObject) {
        ResultPostSendPost result = new ResultPostSendPost();
        try {
        	result.responseMessage = jsonObject.getString("mensaje");
        	// When both keys exist, "id" wins; with neither, pid stays unset. A JSONException from
        	// any step sets httpstatus to 800.
        	if(jsonObject.has("id"))result.pid = jsonObject.getString("id");
        	else if(jsonObject.has("idreply"))result.pid = jsonObject.getString("idreply");
        	if(jsonObject.has("url_img"))result.photo = UtilParser.parsePhoto(jsonObject);

        } catch (JSONException e) {

            result.httpstatus = 800;
        }
        return result;
    }

}
