/*
 * Profile response; unlike most of its sibling results, the user field starts null.
 */
package com.tortalor.geokeda.app.ws.results;

import com.tortalor.geokeda.content.model.UserThird;

public class ResultGetProfile extends Result {

	public UserThird user;
}
