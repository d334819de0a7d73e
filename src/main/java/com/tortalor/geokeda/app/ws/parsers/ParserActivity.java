/*
 * Turns a JSON response into a ResultGeoActivity. An "actividad" array becomes the geo activities;
 * otherwise a "mensaje" value becomes the response message. A JSON error sets status 800 instead
 * of throwing.
 */
package com.tortalor.geokeda.app.ws.parsers;

import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultGeoActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserActivity extends ParserJSONObject {

	@Override
	public Result parseJSONContent(JSONObject content) {
		ResultGeoActivity result = new ResultGeoActivity();
		try {
			if(content.has("actividad")) {
				// The array is read only when NumElementos is above zero. A missing NumElementos
				// throws, which sets status 800.
				if (content.getInt("NumElementos") > 0) {
					JSONArray jsonArrayGroups = content
							.getJSONArray("actividad");
					int size = jsonArrayGroups.length();
					for (int i = 0; i < size; i++) {
						result.geoActivities.add(UtilParser
								.parseGeoActivity(jsonArrayGroups
										.getJSONObject(i)));
					}
				}
				
			} else if(content.has("mensaje")) {
				result.responseMessage = content.getString("mensaje");
			}
	
		} catch (JSONException e) {
			// 800 is outside the 2xx range, so checkResult treats this result as failed.
			result.httpstatus = 800;
		}
		return result;
	}

}
