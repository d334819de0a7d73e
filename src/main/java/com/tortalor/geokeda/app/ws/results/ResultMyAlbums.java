/*
 * Album response split into two lists, group albums and event albums, both starting empty.
 */
package com.tortalor.geokeda.app.ws.results;

import com.tortalor.geokeda.content.model.Album;

import java.util.ArrayList;
import java.util.List;

public class ResultMyAlbums extends Result {
	public List<Album> albumsGroups = new ArrayList<Album>();

	public List<Album> albumsEvents = new ArrayList<Album>();

}
