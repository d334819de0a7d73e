/*
 * Reads category definitions from a raw XML resource into a map keyed by category id. The
 * constructor opens the resource stream, and parse walks it with an XmlPullParser. Each category
 * element sets the current group from its first attribute. Each cat element after it becomes a
 * Category tied to that group, with marker and icon resources looked up by its id.
 */
package com.tortalor.geokeda.app.ws.parsers;

import android.content.Context;
import android.util.Xml;

import com.tortalor.geokeda.common.Utils;
import com.tortalor.geokeda.content.model.Category;

import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class CategoriesXMLReader {

	InputStream inputStream;

	public CategoriesXMLReader(Context c, int file) {

		try {
			// If opening fails, the exception is dropped and the stream stays null.
			inputStream = c.getResources().openRawResource(file);
		} catch (Exception e) {
			
		}
	}

	public HashMap<String, Category> parse(Context c) {
		// The map is created only on the START_DOCUMENT event, so parse returns null if parsing
		// fails before that event.
		HashMap<String, Category> categorias = null;

		XmlPullParser parser = Xml.newPullParser();

		try {
			parser.setInput(inputStream, null);
			// Returns the type of current event: START_TAG, END_TAG, etc..
			int event = parser.getEventType();
			String category = null;
			while (event != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					categorias = new HashMap<String, Category>();
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("category")) {
						// The first attribute is taken by position, whatever its name. For
						// example, <category x="food"> makes "food" the group for the cat elements
						// that follow.
						category = parser.getAttributeValue(0);
					} else if (parser.getName().equals("cat")) {
						String catID = parser.getAttributeValue(0);
						// nextText reads the element's text as the title and moves the parser to
						// its end tag. A repeated cat id replaces the earlier entry.
						categorias.put(catID, new Category(catID, parser
								.nextText(), Utils.getCategoryResourceMarker(c,
								catID), Utils.getCategoryResourceIcon(c, catID),
								true, category));
					}
					break;
				case XmlPullParser.END_TAG:
					// Parsing ends at the closing categories tag. name is read before the switch
					// so that it matches the current event.
					if (name.equals("categories")) {
						return categorias;
					}
				}
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return categorias;
	}

}
