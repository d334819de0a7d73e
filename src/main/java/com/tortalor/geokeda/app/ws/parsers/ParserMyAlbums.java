/*
 * Fills two album lists, groups and events, from a JSON response, passing each entry through
 * UtilParser.parseMyAlbum. Both arrays are read only when NumElementos is 0, and optInt also gives
 * 0 when that key is absent. The "mensaje" text is stored only when there is no "eventos" key, and
 * a JSONException sets httpstatus to 800.
 */
package com.tortalor.geokeda.app.ws.parsers;

import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultMyAlbums;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Obtains the list of albums from user
 *
 */
public class ParserMyAlbums extends ParserJSONObject {
     
    @Override
    public Result parseJSONContent(JSONObject jsonObject) {
        ResultMyAlbums result = new ResultMyAlbums();
        try {

        	if (jsonObject.has("grupos") && jsonObject.optInt("NumElementos") == 0) {
				
					JSONArray jaAlbumsG = jsonObject.optJSONArray("grupos");
					int len = jaAlbumsG.length();
					// The loop covers every array entry; an array of 3 adds 3 albums.
					for (int i = 0; i < len; i++) {
						
						result.albumsGroups.add(UtilParser.parseMyAlbum(jaAlbumsG.optJSONObject(i)));
					}
					  
        	}
        	    
    		// This check does not depend on the groups branch, so one response can fill both
    		// lists. With NumElementos at 3, neither list is filled.
    		if (jsonObject.has("eventos")) {

        		if (jsonObject.optInt("NumElementos") == 0) {
    				
    				JSONArray jaAlbumsE = jsonObject.optJSONArray("eventos");
    				
    				int len = jaAlbumsE.length();
    				// As with the groups, every event entry is parsed.
    				for (int i = 0; i < len; i++) {
    				    
    					result.albumsEvents.add(UtilParser.parseMyAlbum(jaAlbumsE.optJSONObject(i)));
    				}
    				
        		} 	
    		} else if (jsonObject.has("mensaje")) {
        	    result.responseMessage = jsonObject.optString("mensaje");
            }

        } catch (JSONException e) {

            result.httpstatus = 800;
        }
        return result;
    }

}
