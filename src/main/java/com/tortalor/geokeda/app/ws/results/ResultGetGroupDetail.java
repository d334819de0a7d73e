/*
 * Group-detail response; the group payload starts as a new, empty object.
 */
package com.tortalor.geokeda.app.ws.results;

import com.tortalor.geokeda.content.model.Group;

public class ResultGetGroupDetail extends Result {
	public Group group = new Group();

}
