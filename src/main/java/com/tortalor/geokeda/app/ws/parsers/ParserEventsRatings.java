/*
 * Collects the rating entries in "puntuaciones" and the current user's own rating in "mi_rating"
 * into a ResultRatings. All keys are optional here, and the message is always copied.
 */
package com.tortalor.geokeda.app.ws.parsers;

import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultRatings;
import com.tortalor.geokeda.content.model.UserRatings;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParserEventsRatings extends ParserJSONObject
{
	@Override
	public Result parseJSONContent(JSONObject jsonObject)
	{
		final ResultRatings result = new ResultRatings();
		
		try
		{
			JSONArray jaRatings = jsonObject.optJSONArray("puntuaciones");
			// A missing key or a value that is not an array gives null here and leaves the list
			// empty.
			if (jaRatings != null && jaRatings.length() > 0) {
				for(int i = 0, len = jaRatings.length(); i < len; ++i) {
					// optJSONObject gives null for elements that are not objects. Null results
					// from the helper are not added.
					final UserRatings ur = UtilParser.parseEventsRatings(jaRatings.optJSONObject(i));
					if (ur != null)  // chequeo de cordura
						result.listRatings.add(ur);
				}
			}
			
			final JSONObject joMyRating = jsonObject.optJSONObject("mi_rating");
			if (joMyRating != null)
				result.myRating = UtilParser.parseEventsRatings(joMyRating);
			
			// optString returns an empty string when "mensaje" is absent, so responseMessage is
			// set on every successful pass.
			result.responseMessage = jsonObject.optString("mensaje");
		} catch (Exception e) {
			result.httpstatus = 800;
		}
		
		return result;
	}
}
