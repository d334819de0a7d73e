/*
 * Turns the "top_usuarios" array of a JSON response into a list of UserTopMember through
 * UtilParser.parseTopMembers. When that key is absent, the "mensaje" text is kept instead. Entries
 * added before a JSONException remain, and httpstatus is set to 800.
 */
package com.tortalor.geokeda.app.ws.parsers;

import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultList;
import com.tortalor.geokeda.content.model.UserTopMember;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Obtains the list of users that are at the top of the classification.
 *
 */
public class ParserTopMembers extends ParserJSONObject {

    @Override
    public Result parseJSONContent(JSONObject jsonObject) {
        ResultList<UserTopMember> result = new ResultList<UserTopMember>();
        try {

        	if (jsonObject.has("top_usuarios")) {
			 
				// NumElementos must be present and an integer. A count of 0 skips the array even
				// when it has entries, while any positive count parses every entry, not just that
				// many.
				if (jsonObject.getInt("NumElementos") > 0) {
				    
				    JSONArray jsonArrayModels = jsonObject.getJSONArray("top_usuarios");
				    int len = jsonArrayModels.length();
				    for (int i = 0; i < len; i++) {
				    	result.list.add(UtilParser.parseTopMembers(jsonArrayModels.getJSONObject(i)));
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
