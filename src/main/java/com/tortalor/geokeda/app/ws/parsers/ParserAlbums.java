/*
 * Builds a list of Album objects from the "albumes" array when NumElementos is positive; otherwise
 * it copies "mensaje" into the response message. JSON errors do not throw: they set status 800, so
 * checkResult reports failure.
 */
package com.tortalor.geokeda.app.ws.parsers;

import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultList;
import com.tortalor.geokeda.content.model.Album;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserAlbums extends ParserJSONObject {

	@Override
	public Result parseJSONContent(JSONObject content) {
		ResultList<Album> result = new ResultList<Album>();
		try {
			if (content.has("albumes")) {
				if (content.getInt("NumElementos") > 0) {
					JSONArray jsonArray = content.getJSONArray("albumes");
					int size = jsonArray.length();
					for (int i = 0; i < size; i++) {
						// Albums added before a malformed entry stay in the list when the
						// exception cuts the loop short.
						result.list.add(UtilParser.parseAlbum(jsonArray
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
