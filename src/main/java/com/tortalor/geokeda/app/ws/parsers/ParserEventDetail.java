/*
 * Builds the full detail of one event from a single JSON object into a ResultGetEventDetail. The
 * object is read only when it has no "mensaje" key or that key equals "ok"; any other message is
 * copied to responseMessage instead. Optional parts (location, content, comments, avatars,
 * ratings, rsvp values) get defaults, and required keys are read with getString or getInt. A
 * missing or mistyped required key throws JSONException, which sets httpstatus to 800 and leaves
 * the event unset.
 */
package com.tortalor.geokeda.app.ws.parsers;

import android.text.TextUtils;

import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultGetEventDetail;
import com.tortalor.geokeda.common.Utils;
import com.tortalor.geokeda.content.model.EventComment;
import com.tortalor.geokeda.content.model.EventFull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserEventDetail extends ParserJSONObject
{	
	@Override
	public Result parseJSONContent(JSONObject jsonObject)
	{
		// Starts at status 200, and only the catch below changes it, to 800.
		final ResultGetEventDetail result = new ResultGetEventDetail(200);
		
		try
		{
			if(!jsonObject.has("mensaje") || (jsonObject.has("mensaje") && jsonObject.getString("mensaje").equals("ok")))
			{
				double latitude;
				double longitude;
				// Both coordinates must be non-empty, or the event gets 0,0. If only latitude is
				// present, both still become 0.
				if (TextUtils.isEmpty(UtilParser.getStringMapped(jsonObject, "latitude"))
					 || TextUtils.isEmpty(UtilParser.getStringMapped(jsonObject, "longitude")))
				{
					// no hay localizacion del evento
					latitude = 0;
					longitude = 0;
				} else
				{
					latitude = Double.parseDouble(jsonObject.getString("latitude"));
					longitude = Double.parseDouble(jsonObject.getString("longitude"));
				}
				String location;
				// isNull is true both for a missing key and for an explicit JSON null, so either
				// case becomes an empty string.
				if (jsonObject.isNull("location")) location="";
				else location = jsonObject.getString("location");
								
				String content;
				if (jsonObject.isNull("content")) content="";
				else content = jsonObject.getString("content");

				// "params" is required, because getJSONObject throws when it is absent and the
				// whole parse fails with 800.
				JSONObject jsonObjectParams = jsonObject.getJSONObject("params");
				long rsvp_date;
				if (Utils.isNullOrEmpty(jsonObjectParams.getString("rsvp_date")))
				{
					rsvp_date = 0;
				} else
				{
					// The server value is in seconds and is turned into milliseconds. For example,
					// 1500 becomes 1500000.
					rsvp_date = jsonObjectParams.getLong("rsvp_date") *1000;
				}
				
				List<EventComment> comments = new ArrayList<EventComment>();
				// A missing "comentarios" key gives an empty list, but a present key that is not
				// an array fails the whole parse.
				if(jsonObject.has("comentarios"))
				{
					JSONArray jsonArrayComments = jsonObject.getJSONArray("comentarios");
					for(int i=0,len=jsonArrayComments.length();i<len;i++)
						comments.add(UtilParser.parseComment(jsonArrayComments.getJSONObject(i)));
				}
				int rsvp_max = 0;
				// The local catch keeps a missing or non-integer rsvp_max from failing the event,
				// and falls back to 0.
				try
				{
					rsvp_max = jsonObjectParams.getInt("rsvp_max");
				} catch(JSONException e)
				{
					rsvp_max=0;
				}
				
				// avatares de los usuarios que se han inscrito
				List<String> avatarsInsc = new ArrayList<String>();
				JSONArray jaAvatars = jsonObject.optJSONArray("lista_avatares");
				if (jaAvatars != null && jaAvatars.length() > 0) {
					for(int i = 0; i < jaAvatars.length(); ++i) {
						JSONObject joAv = jaAvatars.optJSONObject(i);
						if (joAv != null) {
							String avatarURL = UtilParser.getStringMapped(joAv, "avatar");
							// Entries that are not objects, or that have no mapped avatar, are
							// skipped, so the list may be shorter than the array.
							if (avatarURL != null) {
								avatarsInsc.add(avatarURL);
							}
						}
					}
				}
				
				// The argument order must match the EventFull constructor. optDouble gives NaN
				// when a rating is missing or not numeric, and the ternaries turn that into 0.0.
				// optInt gives 0 for missing counts.
				result.event = new EventFull(
						jsonObject.getString("id"),
						jsonObject.getString("created_by_name"),
						jsonObject.getString("created_by"),
						UtilParser.getStringMapped(jsonObject, "avatar"),
						jsonObject.getString("cat_id"),
						jsonObject.getString("cat_title"),
						Utils.getMillis(jsonObject.getString("event_start")),
						location, 
						jsonObject.getString("titulo"), 
						latitude, 
						longitude, 
						content, 
						Utils.getMillis(jsonObject.getString("created")),
						jsonObject.getInt("numero_inscritos"), 
						jsonObject.optInt("num_fotos"),
						avatarsInsc,
						jsonObject.optInt("published"), 
						comments, 
						jsonObject.getInt("status"), 
						Utils.intToBoolean(jsonObjectParams.getInt("comment_allow")),  
						jsonObjectParams.getString("moreinfo_nivel"), 
						jsonObjectParams.getString("moreinfo_edad"), 
						jsonObjectParams.optString("moreinfo_punto_de_encuentro"),
						Utils.intToBoolean(jsonObjectParams.getInt("rsvp_allow")), 
						rsvp_date, 
						rsvp_max,
						Utils.intToBoolean(jsonObjectParams.getInt("comment_emailowner")),
						Utils.intToBoolean(jsonObject.getInt("siguiendo")),
						Double.isNaN(jsonObject.optDouble("rating"))? 0.0: jsonObject.optDouble("rating"),
						Double.isNaN(jsonObject.optDouble("created_by_rating"))? 0.0:  jsonObject.optDouble("created_by_rating"),
						Double.isNaN(jsonObject.optDouble("my_rating"))? 0.0:  jsonObject.optDouble("my_rating"),
						jsonObject.optInt("count_rating")
					);
			} else
			{
				if(jsonObject.has("mensaje"))
				{
					result.responseMessage = jsonObject.getString("mensaje");
				}
			}
		} catch(JSONException e)
		{
			// 800 marks a malformed response, whatever status the request itself had.
			result.httpstatus = 800;
		}

		return result;
	}
}
