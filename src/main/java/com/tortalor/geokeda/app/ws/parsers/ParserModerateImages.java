/*
 * Turns a JSON response of reported photos into a list of PhotoModerate entries, each built by
 * UtilParser.parsePhotoModerate. When the "imagenes_reportadas" key is absent, the "mensaje" text
 * is kept instead. On a JSONException, entries added so far stay in the list and httpstatus is set
 * to 800.
 */
package com.tortalor.geokeda.app.ws.parsers;

import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultList;
import com.tortalor.geokeda.content.model.PhotoModerate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Obtains the list of photos reported
 *
 */
public class ParserModerateImages extends ParserJSONObject{

    @Override
    public Result parseJSONContent(JSONObject jsonObject) {
        ResultList<PhotoModerate> result = new ResultList<PhotoModerate>();
        try {
        	
        	if (jsonObject.has("imagenes_reportadas")) {
			 
				// A missing or non-integer NumElementos throws JSONException here. A count of 0
				// leaves the list empty even when the array has entries, while any positive count
				// parses every entry in the array.
				if (jsonObject.getInt("NumElementos") > 0) {
				    
				    JSONArray jsonArrayModels = jsonObject.getJSONArray("imagenes_reportadas");
				    int len = jsonArrayModels.length();
				    for (int i = 0; i < len; i++) {
				    	result.list.add(UtilParser.parsePhotoModerate(jsonArrayModels.getJSONObject(i)));
				    }
				}
			
        	} else if (jsonObject.has("mensaje")) {
        	    result.responseMessage = jsonObject.getString("mensaje");
            }
        } catch (JSONException e) {
            result.httpstatus = 800;
        }
        return result;
    }

}
