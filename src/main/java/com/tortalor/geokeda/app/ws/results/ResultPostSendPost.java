/*
 * Response to sending a post, holding the post's id string and a photo object.
 */
package com.tortalor.geokeda.app.ws.results;

import com.tortalor.geokeda.content.model.Photo;

public class ResultPostSendPost extends Result {
	public String pid;
	public Photo photo;
}
