/*
 * Collects the group id strings from the "Grupos" array of a JSON response into a list; without
 * that array the list stays empty.
 */
package com.tortalor.geokeda.app.ws.parsers;

import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultList;
import com.tortalor.geokeda.common.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Obtains the list of groups ids that the user is logged
 *
 */
public class ParserMyGroupsOnlyIds extends ParserJSONObject {
	
    @Override
    public Result parseJSONContent(JSONObject jsonObject) {
        ResultList<String> result = new ResultList<String>();
        JSONArray jsonarray = jsonObject.optJSONArray("Grupos");
		
		if(jsonarray != null){
		
		    int len = jsonarray.length();
		
		    for(int i = 0; i < len; i++){
		        // Null entries are passed on as Java null rather than through optString, and the
		        // Utils.isNotNullOrEmpty check then decides which strings are kept.
		        String s = jsonarray.isNull(i) ? null : jsonarray.optString(i);
		        if(Utils.isNotNullOrEmpty(s))result.list.add(s);
		    }	
		}
        return result;
    }

}
