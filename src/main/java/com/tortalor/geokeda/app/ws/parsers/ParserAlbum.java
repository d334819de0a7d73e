/*
 * Builds a list of Photo objects from the "imagenes" array, read only when NumElementos is
 * positive. Without that array, a "mensaje" value is kept as the response message. A JSON error
 * sets status 800, which checkResult reports as a failure.
 */
package com.tortalor.geokeda.app.ws.parsers;

import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultList;
import com.tortalor.geokeda.content.model.Photo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserAlbum extends ParserJSONObject {

	@Override
	public Result parseJSONContent(JSONObject content) {
		ResultList<Photo> result = new ResultList<Photo>();
		try {
			if (content.has("imagenes")) {
				if (content.getInt("NumElementos") > 0) {
					JSONArray jsonArray = content.getJSONArray("imagenes");
					int size = jsonArray.length();
					for (int i = 0; i < size; i++) {
						// Items keep the array's order. A malformed item stops the loop, and the
						// photos added before it stay in the list.
						result.list.add(UtilParser.parsePhoto(jsonArray
								.getJSONObject(i)));
					}
				}

			} else if (content.has("mensaje")) {
				result.responseMessage = content.getString("mensaje");
			}

		} catch (JSONException e) {
			result.httpstatus = 800;
		}
		return result;
	}
}
