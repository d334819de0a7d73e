/*
 * Event-detail response whose payload object is created at construction; either constructor may
 * preset the status code.
 */
package com.tortalor.geokeda.app.ws.results;

import com.tortalor.geokeda.content.model.EventFull;

public class ResultGetEventDetail extends Result {
	public EventFull event = new EventFull();

	public ResultGetEventDetail(int httpStatus){
		super(httpStatus);
	}
	
	public ResultGetEventDetail() {
		super();
	}
}
