/*
 * Splits a user's events into upcoming and past lists from a JSON response, each entry parsed by
 * UtilParser.parserEvent. A list is filled only when its count field is above zero and its array
 * exists, and null results are dropped. The "mensaje" text is kept when present, and a
 * JSONException sets httpstatus to 800.
 */
package com.tortalor.geokeda.app.ws.parsers;

import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultProfileEvents;
import com.tortalor.geokeda.content.model.Event;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Obtains all events of user
 *
 */
public class ParserProfileEvents extends ParserJSONObject {

    @Override
    public Result parseJSONContent(JSONObject jsonObject) {
        ResultProfileEvents result = new ResultProfileEvents();
        try {
        	
        	// optInt gives 0 for a missing or non-numeric count, so lista_proximos is then ignored
        	// even if it has entries. A count of 2 with 5 entries still parses all 5.
        	if (jsonObject.optInt("NumElementos_prox") > 0) {
				
					JSONArray jaEvFuture = jsonObject.optJSONArray("lista_proximos");
					
					if(jaEvFuture != null){
		        		int len = jaEvFuture.length();
						for (int i = 0; i < len; i++) {
						    Event ev = UtilParser.parserEvent(jaEvFuture.optJSONObject(i));
					        if(ev != null)
					        result.mEvFuture.add(ev);    
						} 
		        	}
				
			}
        	if (jsonObject.optInt("NumElementos_pas") > 0) {
			
				JSONArray jaEvPast = jsonObject.optJSONArray("lista_pasados");
				
				if(jaEvPast != null){
	            	int len = jaEvPast.length();
					for (int i = 0; i < len; i++) {
						
				        Event ev = UtilParser.parserEvent(jaEvPast.optJSONObject(i));
				        if(ev != null)
				        	result.mEvPast.add(ev);
				    } 
	            }
			}
            
            if (jsonObject.has("mensaje")) {
                result.responseMessage = jsonObject.getString("mensaje");
            }
        } catch (JSONException e) {

            result.httpstatus = 800;
        }
        return result;
    }

}
