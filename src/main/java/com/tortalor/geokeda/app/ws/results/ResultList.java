/*
 * Generic response carrying a list of any element type, initially empty.
 */
package com.tortalor.geokeda.app.ws.results;

import java.util.ArrayList;

public class ResultList<M> extends Result{
	public ArrayList<M> list = new ArrayList<M>();
}
