/*
 * Describes a medal by id, award date and description, and maps the four known medal ids to their
 * drawable icons. getListOfAllMedals gives one placeholder per known medal, dated 0 with an empty
 * description.
 */
package com.tortalor.geokeda.content.model;

import com.tortalor.geokeda.R;

import java.util.ArrayList;
import java.util.List;

public class Medal {
	
	public static final int MEDAL_Harmony = 9;
	public static final int MEDAL_Super_Participant = 10;
	public static final int MEDAL_Best_Photo = 11;
	public static final int MEDAL_Best_Event = 6;
	
	/**
	 * Count of the medal id constants above, equal to the size of the list getListOfAllMedals
	 * returns.
	 */
	public static final int NUM_MEDALS = 4;
	
	public int id;
	public long date;
	public String description;
	
	public Medal(){
		init();
	}
	
	public Medal(int id, long date, String description){
		init();
		
		this.id = id;
		this.date = date;
		this.description = description;
	}

	private void init(){
		this.id = 0;
		this.date = 0;
		this.description = "";
	}

	public static List<Medal> getListOfAllMedals(){
		List<Medal> res = new ArrayList<>();
		res.add(new Medal(MEDAL_Best_Event,0,""));
		res.add(new Medal(MEDAL_Harmony,0,""));
		res.add(new Medal(MEDAL_Super_Participant,0,""));
		res.add(new Medal(MEDAL_Best_Photo,0,""));
		return res;
	}

	/**
	 * Returns 0 for any id other than the four constants, for example 7, so callers must treat 0
	 * as having no icon.
	 */
	public static int getMedalIcon(int idMedal){
		int iconMedal = 0;
		
		switch (idMedal) {
			case Medal.MEDAL_Best_Event: iconMedal = R.drawable.medal_bestevent;
				break;
			case Medal.MEDAL_Harmony: iconMedal = R.drawable.medal_harmony;
				break;
			case Medal.MEDAL_Super_Participant: iconMedal = R.drawable.medal_superparticipant;
				break;
			case Medal.MEDAL_Best_Photo: iconMedal = R.drawable.medal_bestphoto;
				break;
			default: iconMedal = 0;
				break;
		}
		
		return iconMedal;
	}

}
