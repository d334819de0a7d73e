/*
 * Response holding a list of activity items, which starts empty rather than null.
 */
package com.tortalor.geokeda.app.ws.results;

import com.tortalor.geokeda.content.model.GeoActivity;

import java.util.ArrayList;
import java.util.List;

public class ResultGeoActivity extends Result{
	public List<GeoActivity> geoActivities = new ArrayList<GeoActivity>();
}
