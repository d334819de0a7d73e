/*
 * Response carrying a single integer status for the user, which defaults to 0.
 */
package com.tortalor.geokeda.app.ws.results;

public class ResultPostEventAssist extends Result {
	public int statusOfUser;
	
}
