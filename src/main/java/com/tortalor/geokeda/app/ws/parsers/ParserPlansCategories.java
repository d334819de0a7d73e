/*
 * Builds a list of CategoryForPlans from the "lista" array of a JSON response through
 * UtilParser.parsePlansCategories, then keeps the "mensaje" text.
 */
package com.tortalor.geokeda.app.ws.parsers;

import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultList;
import com.tortalor.geokeda.content.model.CategoryForPlans;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParserPlansCategories extends ParserJSONObject {
	
	@Override
	public Result parseJSONContent(JSONObject jsonObject) {

		ResultList<CategoryForPlans> result = new ResultList<CategoryForPlans>();
       
        try {
            
        	JSONArray jaPlans = jsonObject.optJSONArray("lista");
        	if(jaPlans != null && jaPlans.length() > 0){
				
				int len = jaPlans.length();
				for (int i = 0; i < len; i++) {
				    CategoryForPlans pl = UtilParser.parsePlansCategories(jaPlans.optJSONObject(i));
				    // Null results are skipped, so the list holds only entries that parsed to an
				    // object.
				    if(pl != null)
				    	result.list.add(pl);
				} 
			} 
        	result.responseMessage = jsonObject.optString("mensaje");
        } catch (Exception e) {
            // Any exception, not just a JSONException, ends the loop early and sets httpstatus to
            // 800. The message is then not stored, but categories added so far remain.
            result.httpstatus = 800;
        }
        return result;
	}

}
