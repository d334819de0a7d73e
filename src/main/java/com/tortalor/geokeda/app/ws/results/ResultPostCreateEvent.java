package com.tortalor.geokeda.app.ws.results;

/**
 * Holds the id of the created event as returned by the server.
 */
public class ResultPostCreateEvent extends Result {
	public String idEvent; // id del evento al que apunta
}
