/*
 * Ratings response holding the caller's own rating, null until set, plus a list of ratings that
 * starts empty.
 */
package com.tortalor.geokeda.app.ws.results;

import com.tortalor.geokeda.content.model.UserRatings;

import java.util.ArrayList;
import java.util.List;

public class ResultRatings extends Result{
	public UserRatings myRating;
	public List<UserRatings> listRatings = new ArrayList<UserRatings>();
}
