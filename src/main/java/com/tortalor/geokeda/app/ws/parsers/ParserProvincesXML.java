/*
 * Reads an XML configuration document with a pull parser into a ResultProvinces holding regions
 * with their provinces, three numeric settings and the raw XML text. Both parse methods place the
 * parser on the root tag and call parseConfig. parseConfig hands "acs" to parseRegions, which
 * hands each "ac" to parseRegion, which passes "cities" to parseProvinces and each "city" to
 * parseProvince. obtenerTexto reads one element's text and saltarEtiqueta skips unknown elements,
 * so every helper returns with the parser on its own element's end tag. Any exception makes parse
 * return null.
 */
package com.tortalor.geokeda.app.ws.parsers;

import android.util.Xml;

import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultProvinces;
import com.tortalor.geokeda.content.model.Province;
import com.tortalor.geokeda.content.model.Region;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ParserProvincesXML extends Parser{

	@Override
	public Result parse(InputStream in) {
		ResultProvinces provinces = null;
		try {
			
			// The raw XML is kept in the result, so the stream is read into a string first
			StringWriter writer = new StringWriter();
			// The stream is decoded as UTF-8 and closed in the finally block whether or not
			// parsing succeeds.
			IOUtils.copy(in, writer, "UTF-8");
			String theString = writer.toString();
			
			XmlPullParser parser = Xml.newPullParser();
			// With namespaces off, tags are matched by their plain names, which is why every
			// require passes a null namespace.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(new StringReader(theString));
			// nextTag moves from the document start to the first start tag, which parseConfig then
			// requires to be "config".
			parser.nextTag();
			provinces = parseConfig(parser, theString);
	    } catch (Exception ex) {
	        ex.printStackTrace();
	    } finally{
	    	try {
				in.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
	    }
		return provinces;
	}

	/**
	 * Works like the stream version, except the given string is both parsed and stored as the raw
	 * XML, and there is no stream to close.
	 */
	@Override
	public Result parse(String in) {
		
	    ResultProvinces provinces = null;
	    try {
			
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(new StringReader(in));
			parser.nextTag();
			provinces = parseConfig(parser, in);
	    } catch (Exception ex) {
	        ex.printStackTrace();
	    }
		return provinces;
	}
	
	/**
	 * Loops over the direct children of "config". Each handled child is consumed up to its own end
	 * tag, so the END_TAG that stops the loop belongs to config itself, and text events between
	 * children are passed over.
	 */
	private ResultProvinces parseConfig(XmlPullParser parser, String xml) throws XmlPullParserException, IOException {
		ResultProvinces result = new ResultProvinces();
		result.xml = xml;
		parser.require(XmlPullParser.START_TAG, null, "config");
	    while (parser.next() != XmlPullParser.END_TAG) {
	        if (parser.getEventType() != XmlPullParser.START_TAG) {
	            continue;
	        }
	        String tag = parser.getName();
	        if (tag.equals("acs")) {
	            result.regions = parseRegions(parser);
	        } else if (tag.equals("time_to_wait_vote")){
	        	parser.require(XmlPullParser.START_TAG, null, "time_to_wait_vote");
				String time_to_wait_vote_String = obtenerTexto(parser);
				// A value that is not a whole number becomes 0. This includes empty text from an
				// empty element, since Long.parseLong("") throws NumberFormatException.
				try {
					result.time_to_wait_vote = Long.parseLong(time_to_wait_vote_String);
				}catch (NumberFormatException e) {
					result.time_to_wait_vote = 0L;
				}
				// require checks that obtenerTexto stopped on the matching end tag; a child
				// element inside the value would make it throw and end the whole parse.
				parser.require(XmlPullParser.END_TAG, null, "time_to_wait_vote");
	        } else if (tag.equals("num_max_chars_vote_to_comment")){
	        	parser.require(XmlPullParser.START_TAG, null, "num_max_chars_vote_to_comment");
				String num_max_chars_vote_to_comment_String = obtenerTexto(parser);
				try {
					result.num_max_chars_vote_to_comment = Long.parseLong(num_max_chars_vote_to_comment_String);
				}catch (NumberFormatException e) {
					result.num_max_chars_vote_to_comment = 0L;
				}
				parser.require(XmlPullParser.END_TAG, null, "num_max_chars_vote_to_comment");
	        } else if (tag.equals("ads_enable")){
	        	parser.require(XmlPullParser.START_TAG, null, "ads_enable");
				String ads_enable_String = obtenerTexto(parser);
				try {
					result.ads_enable = Long.parseLong(ads_enable_String);
				}catch (NumberFormatException e) {
					result.ads_enable = 0L;
				}
				parser.require(XmlPullParser.END_TAG, null, "ads_enable");
	        }else {
	            // Unknown children are skipped whole, nested tags included, so the loop resumes at
	            // the next sibling.
	            saltarEtiqueta(parser);
	        }
	    }  
		return result;
	}
	/**
	 * Collects each "ac" child of "acs" as a Region and skips any other child.
	 */
	private ArrayList<Region> parseRegions(XmlPullParser parser) throws XmlPullParserException, IOException {

		ArrayList<Region> listRegions = new ArrayList<Region>();
		parser.require(XmlPullParser.START_TAG, null, "acs");
	    while (parser.next() != XmlPullParser.END_TAG) {
	        if (parser.getEventType() != XmlPullParser.START_TAG) {
	            continue;
	        }
	        String name = parser.getName();
	        // Starts by looking for the entry tag
	        if (name.equals("ac")) {
	        	listRegions.add(parseRegion(parser));
	        } else {
	            saltarEtiqueta(parser);
	        }
	    }  
		return listRegions;
	}
	/**
	 * Name and url_photo default to empty strings and the provinces to an empty list, so a region
	 * missing any of them is still built. A repeated child overwrites the earlier value.
	 */
	private Region parseRegion(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, "ac");
	    String name = "";
	    String url_photo = "";
	    List<Province> provinces = new ArrayList<Province>();
	    while (parser.next() != XmlPullParser.END_TAG) {
	        if (parser.getEventType() != XmlPullParser.START_TAG) {
	            continue;
	        }
	        String tag = parser.getName();
	        if (tag.equals("name")){
	        	parser.require(XmlPullParser.START_TAG, null, "name");
	            name = obtenerTexto(parser);
	            parser.require(XmlPullParser.END_TAG, null, "name");
	        } 
	        else if (tag.equals("url_photo")){
	        	parser.require(XmlPullParser.START_TAG, null, "url_photo");
	        	url_photo = obtenerTexto(parser);
	        	parser.require(XmlPullParser.END_TAG, null, "url_photo");
	        }
	        else if (tag.equals("cities")){
	    		provinces = parseProvinces(parser);
	    	}
	        else{
	            saltarEtiqueta(parser);
	        }
	    }
	    
		return new Region(name, url_photo, provinces);
	}
	
	private List<Province> parseProvinces(XmlPullParser parser) throws XmlPullParserException, IOException {
		
		List<Province> listProvince = new ArrayList<Province>();
		parser.require(XmlPullParser.START_TAG, null, "cities");
	    while (parser.next() != XmlPullParser.END_TAG) {
	        if (parser.getEventType() != XmlPullParser.START_TAG) {
	            continue;
	        }
	        String name = parser.getName();
	        // Starts by looking for the entry tag
	        if (name.equals("city")) {
	        	listProvince.add(parseProvince(parser));
	        } else {
	            saltarEtiqueta(parser);
	        }
	    }  
		return listProvince;
	}
	
	/**
	 * Builds one Province from the lat and lng attributes of the city tag and its path, name and
	 * url_photo children; a missing child leaves an empty string.
	 */
	private Province parseProvince(XmlPullParser parser) throws XmlPullParserException, IOException {
		
		parser.require(XmlPullParser.START_TAG, null, "city");
		String id = "";
		String name = "";
	    double lat = 0.0;
	    double lng = 0.0;
	    String url_photo = "";

	    // The attributes must be read while the parser is still on the city start tag. If lat is
	    // "40.4" and lng is "abc", lat keeps 40.4 and lng stays 0.0. A missing attribute yields
	    // null, and Double.parseDouble then throws NullPointerException, which this catch does not
	    // handle, so parse returns null.
	    try{
	    	lat = Double.parseDouble(parser.getAttributeValue(null, "lat"));
	    	lng = Double.parseDouble(parser.getAttributeValue(null, "lng"));
	    } catch (NumberFormatException e) {
			e.printStackTrace();
		}
	    while (parser.next() != XmlPullParser.END_TAG) {
	        if (parser.getEventType() != XmlPullParser.START_TAG) {
	            continue;
	        }
	        String tag = parser.getName();
	        if (tag.equals("path")){
	        	parser.require(XmlPullParser.START_TAG, null, "path");
	            // The text of the "path" child becomes the province id.
	            id = obtenerTexto(parser);
	            parser.require(XmlPullParser.END_TAG, null, "path");
	        } 
	        else if (tag.equals("name")){
	        	parser.require(XmlPullParser.START_TAG, null, "name");
	        	name = obtenerTexto(parser);
	        	parser.require(XmlPullParser.END_TAG, null, "name");
	        }
	        else if (tag.equals("url_photo")){
	        	parser.require(XmlPullParser.START_TAG, null, "url_photo");
	        	url_photo = obtenerTexto(parser);
	        	parser.require(XmlPullParser.END_TAG, null, "url_photo");
	        }
	        else{
	            saltarEtiqueta(parser);
	        }
	    }
		return new Province(id, name, lat, lng, url_photo);
	}
	
	/**
	 * Returns the element's text and leaves the parser on its end tag. For an empty element,
	 * next() already returns END_TAG, so "" is returned with the parser in the same place.
	 */
	private String obtenerTexto(XmlPullParser parser) throws IOException, XmlPullParserException {
		String resultado = "";
	    if (parser.next() == XmlPullParser.TEXT) {
	        resultado = parser.getText();
	        parser.nextTag();
	    }
	    return resultado;
	}
	
	/**
	 * Skips the current element and everything inside it by counting depth: it starts at 1, adds
	 * one per start tag and removes one per end tag. For <a><b/></a> the count goes 2, 1, 0 and
	 * stops on </a>.
	 */
	private void saltarEtiqueta(XmlPullParser parser) throws XmlPullParserException, IOException {
	    // Starting anywhere other than a start tag would leave the depth count one off, so that
	    // case throws.
	    if (parser.getEventType() != XmlPullParser.START_TAG) {
	        throw new IllegalStateException();
	    }
	    int nivel = 1;
	    while (nivel != 0) {
	        switch (parser.next()) {
	        case XmlPullParser.END_TAG:
	            nivel--;
	            break;
	        case XmlPullParser.START_TAG:
	            nivel++;
	            break;
	        }
	    }
	}
}
