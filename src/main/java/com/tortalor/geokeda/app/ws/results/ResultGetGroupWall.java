/*
 * Response listing the posts of a group wall; the list starts empty, not null.
 */
package com.tortalor.geokeda.app.ws.results;

import com.tortalor.geokeda.content.model.Post;

import java.util.ArrayList;
import java.util.List;

public class ResultGetGroupWall extends Result {
	public List<Post> posts = new ArrayList<Post>();

}
