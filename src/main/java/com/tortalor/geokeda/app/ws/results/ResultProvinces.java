/*
 * Provinces response: the numeric settings default to 0, the raw xml text starts null and the
 * region list starts empty.
 */
package com.tortalor.geokeda.app.ws.results;

import com.tortalor.geokeda.content.model.Region;

import java.util.ArrayList;

public class ResultProvinces extends Result {

	public long ads_enable = 0;
	public long time_to_wait_vote = 0;
	public long num_max_chars_vote_to_comment = 0;
	public String xml;
	public ArrayList<Region> regions = new ArrayList<Region>();
}
