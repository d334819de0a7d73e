/*
 * Generic response wrapping one payload of any type, which stays null until assigned.
 */
package com.tortalor.geokeda.app.ws.results;

public class ResultObject<M> extends Result{
	public M object;
}
