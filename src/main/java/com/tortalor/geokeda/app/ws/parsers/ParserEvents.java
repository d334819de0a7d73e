/*
 * Turns the "lista" array of an events response into a ResultList of Event. When a category map is
 * given, only events whose category is enabled in it are kept. Responses whose "mensaje" is not
 * "ok" give an empty list plus the message. A JSONException marks the result with 800.
 */
package com.tortalor.geokeda.app.ws.parsers;

import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultList;
import com.tortalor.geokeda.content.model.Event;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserEvents extends ParserJSONObject
{
	/**
	 * Maps a category id to whether it is shown. Null means every event is kept.
	 */
	HashMap<String,Boolean> filterCategories;
	
	public ParserEvents(HashMap<String,Boolean> filterCategories){
		this.filterCategories = filterCategories;
	}

	
	@Override
	public Result parseJSONContent(JSONObject jsonObject)
	{
		final ResultList<Event> result = new ResultList<Event>();
				
		try {
			if(!jsonObject.has("mensaje") || (jsonObject.has("mensaje") && jsonObject.getString("mensaje").equals("ok")) ) // si no es ok interesa diferenciar errores?
			{
				if(jsonObject.has("lista"))
				{
					// The array is read only when NumElementos is positive, so a count of 0 skips
					// the list even if it has items.
					if(jsonObject.getInt("NumElementos")>0)
					{
						JSONArray jsonArrayEvents = jsonObject.getJSONArray("lista");
						for(int i=0;i<jsonArrayEvents.length();i++)
						{
							JSONObject jobj = jsonArrayEvents.getJSONObject(i);
							if(this.filterCategories == null)
								result.list.add(UtilParser.parserEvent(jobj));
							else{
								// The null check comes first because unboxing a missing entry
								// would throw NullPointerException. For example, with a map of
								// {"3": true, "5": false}, an event in category 5 or 7 is dropped
								// and one in 3 is kept.
								if(filterCategories.get(jobj.getString("cat_id")) != null && filterCategories.get(jobj.getString("cat_id")))
									result.list.add(UtilParser.parserEvent(jobj));
							}
						}
					}
				}
			}else{
				if(jsonObject.has("mensaje"))
				{
					result.responseMessage = jsonObject.getString("mensaje");
				}
			}
		} catch(JSONException e)
		{
			result.httpstatus = 800;
		}
		
		return result;
	}

}
