/*
 * Reads the recommended events from "lista_recomendados" into a ResultList of Event, with no
 * category filtering. The list is read only when the message is absent or "ok"; otherwise the
 * message is returned. A JSONException gives 800.
 */
package com.tortalor.geokeda.app.ws.parsers;

import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultList;
import com.tortalor.geokeda.content.model.Event;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserEventsRecommended extends ParserJSONObject
{
	
	
	@Override
	public Result parseJSONContent(JSONObject jsonObject)
	{
		final ResultList<Event> result = new ResultList<Event>();
				
		try {
			if(!jsonObject.has("mensaje") || (jsonObject.has("mensaje") && jsonObject.getString("mensaje").equals("ok")) ) // si no es ok interesa diferenciar errores?
			{
				// The count key gates the list. If the count is positive but "lista_recomendados"
				// is missing or not an array, getJSONArray throws and the result is 800.
				if(jsonObject.has("NumElementos_recomendados"))
				{
					if(jsonObject.getInt("NumElementos_recomendados")>0)
					{
						JSONArray jsonArrayEvents = jsonObject.getJSONArray("lista_recomendados");
						for(int i=0;i<jsonArrayEvents.length();i++)
						{
							JSONObject jobj = jsonArrayEvents.getJSONObject(i);
							result.list.add(UtilParser.parserEvent(jobj));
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
