/*
 * Turns the optional "lista" array into a ResultList of GeoOffer and skips elements that give no
 * offer. The message is copied with an empty-string default, and any exception sets 800.
 */
package com.tortalor.geokeda.app.ws.parsers;

import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultList;
import com.tortalor.geokeda.content.model.GeoOffer;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParserGeoOffer extends ParserJSONObject {

	@Override
	public Result parseJSONContent(JSONObject jsonObject) {
		final ResultList<GeoOffer> result = new ResultList<GeoOffer>();
		
		try {
			JSONArray jaGO = jsonObject.optJSONArray("lista");
			if (jaGO != null && jaGO.length() > 0) {
				for(int i=0,len=jaGO.length();i<len;i++)
				{
					// Non-object elements reach the helper as null. Only non-null offers are kept.
					GeoOffer go = UtilParser.parseGeoOffer(jaGO.optJSONObject(i));
					if (go != null)
						result.list.add(go);
				}
			}
			
			// Set even when the list was filled. An absent key gives an empty string.
			result.responseMessage = jsonObject.optString("mensaje");
		} catch (Exception e) {
			result.httpstatus = 800;
		}
		
		return result;
	}	
}
