/*
 * Contract for turning a web-service response, given as a string or a stream, into a Result.
 */
package com.tortalor.geokeda.app.ws.parsers;

import com.tortalor.geokeda.app.ws.results.Result;

import java.io.InputStream;

public abstract class Parser {

	public abstract Result parse(String content);

	public abstract Result parse(InputStream inputStream);

}
