/*
 * Profile events response with separate lists for future and past events, each starting empty.
 */
package com.tortalor.geokeda.app.ws.results;

import com.tortalor.geokeda.content.model.Event;

import java.util.ArrayList;
import java.util.List;

public class ResultProfileEvents extends Result {
	public List<Event> mEvFuture = new ArrayList<Event>();
	public List<Event> mEvPast = new ArrayList<Event>();
}
