/*
 * Reads a JSON response into an EventComment. The message, id, photo and coordinates are each
 * copied only when their keys are present, so any absent field keeps its default.
 */
package com.tortalor.geokeda.app.ws.parsers;

import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultObject;
import com.tortalor.geokeda.content.model.EventComment;

import org.json.JSONException;
import org.json.JSONObject;

public class ParserComment extends ParserJSONObject {

	@Override
	public Result parseJSONContent(JSONObject content) {
		ResultObject<EventComment> result = new ResultObject<EventComment>();
		try {
			result.object = new EventComment();
			if (content.has("mensaje")) {
				result.responseMessage = content.optString("mensaje");
			} 
			if(content.has("id")) {
				result.object.id = content.optString("id");
			} 
			if(content.has("url_img")) {
				// The photo fields are parsed from this same top-level object, not from a nested
				// one.
				result.object.photo = UtilParser.parsePhoto(content);
			} 
			if(content.has("latitude") && content.has("longitude")) {
				String lat_S = content.optString("latitude");
				String lng_S = content.optString("longitude");
				// If a coordinate is not a number, the values not yet parsed stay at 0. For
				// example, latitude "40.4" with longitude "abc" gives 40.4 and 0, because lat is
				// assigned before parsing lng fails.
				double lat = 0f, lng = 0f;
				try {
					lat = Double.parseDouble(lat_S);
					lng = Double.parseDouble(lng_S);
				} catch(Exception e) {
					e.printStackTrace();
				}
				result.object.latitude = lat;
				result.object.longitude = lng;
			}

		} catch (JSONException e) {
			result.httpstatus = 800;
		}
		return result;
	}
}
