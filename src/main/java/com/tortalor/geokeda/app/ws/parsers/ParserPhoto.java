/*
 * Reads a JSON response that may carry both a "mensaje" text and an "imagenes" array. It keeps the
 * message and turns only the array's first entry into a Photo through UtilParser.parsePhoto. An
 * empty array leaves the object unset, and a JSONException sets httpstatus to 800.
 */
package com.tortalor.geokeda.app.ws.parsers;

import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultObject;
import com.tortalor.geokeda.content.model.Photo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Obtains the first photo of the "imagenes" list
 *
 */
public class ParserPhoto extends ParserJSONObject {

    @Override
    public Result parseJSONContent(JSONObject jsonObject) {
        ResultObject<Photo> result = new ResultObject<Photo>();
        try {
        	if (jsonObject.has("mensaje")) {
        	    result.responseMessage = jsonObject.getString("mensaje");
            } 
            if (jsonObject.has("imagenes")){
            	JSONArray photos = jsonObject.getJSONArray("imagenes");
        		 
    			if (photos.length() > 0) {
    				
    			    result.object = UtilParser.parsePhoto(photos.getJSONObject(0));
    			} 
    			
            }
        } catch (JSONException e) {
            result.httpstatus = 800;
        }
        return result;
    }
}
