/*
 * Response reduced to a single success flag, which is false until set.
 */
package com.tortalor.geokeda.app.ws.results;

public class ResultSuccess extends Result {
	public boolean success;
}
