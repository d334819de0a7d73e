/*
 * Keeps the user's chosen time unit for listing events, loaded lazily from Preferences and saved
 * back to them. It also holds a navigation state: an event list, a position index and a one-shot
 * first-time flag. resetStateOfNavigation returns all of this to the starting values, so the unit
 * is reloaded on next use.
 */
package com.tortalor.geokeda.content.model;

import android.content.Context;

import com.tortalor.geokeda.app.persistence.Preferences;

import java.util.ArrayList;
import java.util.List;

public class EventsNavigation
{
	// unitTime
	public static final int By_Weeks = 0;
	public static final int By_Days = 1;
	
	/**
	 * -1 means not yet loaded; getUnitTimeEvents then reads the value from Preferences once and
	 * keeps it.
	 */
	private int unitTimeEvents;
	
	// State navigation
	private List<Event> currentEvents = new ArrayList<Event>();
	private int index = 0;
	private boolean isFirstTime = true;
	
	public EventsNavigation()
	{
		unitTimeEvents = -1;
	}
	
	public int getUnitTimeEvents(Context context)
	{
		if ( -1 == unitTimeEvents )
		{
			unitTimeEvents = Preferences.loadUnitTimeEvents(context);
		}
		
		return unitTimeEvents;
	}

	public void setUnitTimeEvents(Context context, int unitTime)
	{
		this.unitTimeEvents = unitTime;
		
		Preferences.saveUnitTimeEvents(context, this.unitTimeEvents);
	}
	
	public List<Event> getStateOfNavigationOnlyEvents()
	{
		return new ArrayList<Event>(currentEvents);
	}

	public int getStateOfNavigationOnlyIndex()
	{
		return index;
	}
	
	/**
	 * Stores the given list itself, while getStateOfNavigationOnlyEvents hands out a copy.
	 */
	public void setStateOfNavigation(List<Event> events, int index)
	{
		this.currentEvents = events;
		this.index = index;
	}
	
	public void resetStateOfNavigation()
	{
		unitTimeEvents = -1;
		currentEvents = new ArrayList<Event>();
		index = 0;
		isFirstTime = true;
	}
	
	/**
	 * Returns true on the first call only, and again once after each reset.
	 */
	public boolean isFirstTime()
	{
		boolean result = isFirstTime;
		if ( isFirstTime )
			isFirstTime = false;
		
		return result;
	}
	
	public boolean isItTheStateOfNavigation(Context context, int indexFirstTime)
	{
		int actualIndex = index;
		
		boolean isEquals = (actualIndex == indexFirstTime);
		
		return isEquals;
	}
}
