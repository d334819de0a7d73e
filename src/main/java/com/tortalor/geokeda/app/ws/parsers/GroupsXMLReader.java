/*
 * Reads group definitions from a raw XML resource into a map from group id to Group. The
 * constructor opens the stream, and parse walks it with an XmlPullParser. Each group element
 * becomes a Group whose id is its first attribute and whose title is its text, and parsing stops
 * at the closing groups tag.
 */
package com.tortalor.geokeda.app.ws.parsers;

import android.content.Context;
import android.util.Xml;

import com.tortalor.geokeda.content.model.Group;

import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class GroupsXMLReader {

	InputStream inputStream;

	public GroupsXMLReader(Context c, int file) {

		try {
			inputStream = c.getResources().openRawResource(file);
		} catch (Exception e) {

		}
	}

	public HashMap<String, Group> parse(Context c) {
		HashMap<String, Group> grupos = null;

		XmlPullParser parser = Xml.newPullParser();

		try {
			parser.setInput(inputStream, null);
			// Returns the type of current event: START_TAG, END_TAG, etc..
			int event = parser.getEventType();
			String group = null;
			while (event != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					// The map is created on START_DOCUMENT, so parse returns null if setInput
					// fails first.
					grupos = new HashMap<String, Group>();
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("group")) {
						group = parser.getAttributeValue(0);
						Group auxGroup = new Group();
						auxGroup.id = group;
						auxGroup.title = parser.nextText();
						// A repeated id replaces the earlier Group in the map.
						grupos.put(group, auxGroup);
					}
					break;
				case XmlPullParser.END_TAG:
					if (name.equals("groups")) {
						return grupos;
					}
				}
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return grupos;
	}

}
