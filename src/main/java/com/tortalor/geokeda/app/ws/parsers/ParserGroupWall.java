/*
 * Fills ResultGetGroupWall.posts from the "comentarios_grupo" array, using
 * UtilParser.parseGroupPost for each element. Any "mensaje" is also copied, and a JSONException
 * sets httpstatus to 800.
 */
package com.tortalor.geokeda.app.ws.parsers;

import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultGetGroupWall;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Este parser se usa para parsear las respuestas a las peticiones de comentarios en el muro/chat de los grupos.
 *
 */

public class ParserGroupWall extends ParserJSONObject
{	
	@Override
	public Result parseJSONContent(JSONObject jsonObject)
	{
		final ResultGetGroupWall result = new ResultGetGroupWall();
		
		try{
			if(jsonObject.has("comentarios_grupo"))
			{
				// Posts are read only when NumElementos is positive, and a missing count with the
				// array present fails with 800.
				if(jsonObject.getInt("NumElementos")>0)
				{
					JSONArray jsonArrayPosts = jsonObject.getJSONArray("comentarios_grupo");
					for(int i=0,len=jsonArrayPosts.length();i<len;i++)
						result.posts.add(UtilParser.parseGroupPost(jsonArrayPosts.getJSONObject(i)));
				}
			}
			
			// Checked after the posts, so a response can return both posts and a message.
			if(jsonObject.has("mensaje"))
			{
				result.responseMessage = jsonObject.getString("mensaje");
			}		
			
		} catch(JSONException e)
		{
			result.httpstatus = 800;
		}

		return result;
	}
}
