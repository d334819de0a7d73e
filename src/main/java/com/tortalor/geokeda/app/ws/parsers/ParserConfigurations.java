/*
 * Collects Configuration entries from the "configuracion" array and skips any the item parser
 * returns as null. There is no NumElementos check and no mensaje handling here; a JSON error sets
 * status 800.
 */
package com.tortalor.geokeda.app.ws.parsers;

import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultList;
import com.tortalor.geokeda.content.model.Configuration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserConfigurations extends ParserJSONObject {

	@Override
	public Result parseJSONContent(JSONObject content) {
		ResultList<Configuration> result = new ResultList<Configuration>();
		try {
			if (content.has("configuracion")) {
				JSONArray jsonArray = content.getJSONArray("configuracion");
				for (int i = 0; i < jsonArray.length(); i++) {
					Configuration c = UtilParser.parseConfiguration(jsonArray
							.getJSONObject(i));
					if (c != null)
						result.list.add(c);
				}
			}
		} catch (JSONException e) {
			result.httpstatus = 800;
		}
		return result;
	}
}
