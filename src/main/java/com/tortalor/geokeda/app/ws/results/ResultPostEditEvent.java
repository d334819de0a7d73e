package com.tortalor.geokeda.app.ws.results;

/**
 * Holds the id of the edited event as returned by the server.
 */
public class ResultPostEditEvent extends Result {
	public String idEvent; // id del evento al que apunta
}
