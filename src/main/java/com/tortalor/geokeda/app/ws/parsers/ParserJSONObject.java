package com.tortalor.geokeda.app.ws.parsers;

import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.content.data.Domain;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ParserJSONObject extends Parser
{
	@Override
	public Result parse(InputStream stream)
	{
		String aux;
		BufferedReader reader;
		try 
		{
			// A 50-character buffer; lines are rejoined with "\n", which changes nothing for JSON
			// parsing.
			reader = new BufferedReader(new InputStreamReader(stream, "UTF8"), 50);
		} catch (UnsupportedEncodingException e) 
		{
			return new Result(800);
		}
		
		StringBuilder sb = new StringBuilder();
		
		try 
		{
			while((aux = reader.readLine()) != null) 
			{
		        sb.append(aux + "\n");
		    }
			
			// The stream is closed only on success; on an IOException it stays open.
			stream.close();
		} catch (IOException e)
		{
			// Whatever was read before the failure is reported, prefixed with "NT:".
			Domain.Singleton.getTracker().sendFaltalError(null, "NT:"+sb.toString());
			return new Result(800);
		}
		
		Result result;
		
		try
		{
			// si es una cadena vacia, devolvemos un objeto
			// vacio para que el parser devuelva correcto 
			// y sin mensaje de respuesta
			if(sb.length() == 0)
				result = parseJSONContent(new JSONObject("{}"));
			else
				result = parseJSONContent(new JSONObject(sb.toString()));
			
		} catch (JSONException e)
		{
			Domain.Singleton.getTracker().sendFaltalError(null, "NT:"+sb.toString());
			result = new Result(800);
		}
		
		return result;
	}
	
	@Override
	public Result parse(String content)
	{
		Result result;
		
		try
		{
			// si es una cadena vacia, devolvemos un objeto
			// vacio para que el parser devuelva correcto 
			// y sin mensaje de respuesta
			if(content.length() == 0)
				result = parseJSONContent(new JSONObject("{}"));
			else
				result = parseJSONContent(new JSONObject(content));
			
		} catch (JSONException e)
		{
			Domain.Singleton.getTracker().sendFaltalError(null, "NT:"+content);
			result = new Result(800);
		}
		
		return result;
	}
		
	/**
	 * Subclasses build the Result and set httpstatus 800 themselves for their own JSON errors.
	 */
	public abstract Result parseJSONContent(JSONObject jsonObject);
	
}
