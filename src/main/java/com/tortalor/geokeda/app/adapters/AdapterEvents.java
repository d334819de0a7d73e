/*
 * Feeds a pinned-section list with events mixed with day rows. setEvents runs the list through
 * UtilsNavigationEvents.insertDaysForAdapter. setData keeps that result in eventsCopy and loads
 * the same items into the ArrayAdapter's own store. getView then draws each position as an event
 * row or a day row, chosen by getItemViewType. Only day rows are reported as pinned, so the
 * current day's row stays at the top while the list scrolls.
 */
package com.tortalor.geokeda.app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.view.viewholder.ViewHolderEvents;
import com.tortalor.geokeda.common.UtilsNavigationEvents;
import com.tortalor.geokeda.content.data.Domain;
import com.tortalor.geokeda.content.model.Event;

import es.tortalor.lib.view.PinnedSectionListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import z.lib.roboto.widget.RobotoTextView;

/** This class is an Adapter for PinnedSectionListView
 * 
 */
public class AdapterEvents extends ArrayAdapter<Event> implements PinnedSectionListView.PinnedSectionListAdapter {

	/**
	 * View-type codes. They must stay within 0 to getViewTypeCount()-1, here 0 and 1, because
	 * ListView uses them as indexes when it recycles views.
	 */
	private static final int ROW_EVENT = 0, ROW_DAY = 1;
	
	/** The events currently shown by the adapter, including the inserted day rows. */
	private List<Event> eventsCopy;
	
	/**
	 * @param context
	 * @param events
	 */
	public AdapterEvents(Context context, List<Event> events) {
		// No backing list is passed, so ArrayAdapter creates its own empty store, which setData
		// fills with clear and add.
		super(context, 0);
		
		// A null list becomes an empty one, so the insertion and add loops below never walk over
		// null.
		events = events == null ? new ArrayList<Event>() : events;
		
		setEvents(events);
	}
	
	
	/** Sets the events to the adapter, inserting the day rows between them.
	 * @param events
	 */
	public void setEvents(List<Event> events) {
		// Both branches run the same insertion, so the rows come out the same whatever the
		// unit-time value is.
		if(Domain.Singleton.getEventsNavigation().getUnitTimeEvents(getContext()) == 0) {
			setData(UtilsNavigationEvents.insertDaysForAdapter(events));
			
		} else {
			//If not time sort
			setData(UtilsNavigationEvents.insertDaysForAdapter(events));
		}
	}
	
	
	/** Sets the events sorted and filtered.
	 * @param events
	 */
	@SuppressLint("NewApi") 
	public void setData(List<Event> events) {
		// Keeps the list object it is given, so getData hands back that same list, day rows
		// included.
		eventsCopy = events;
		
		// Clearing first makes each call replace the rows instead of appending to the ones already
		// shown.
		clear();
		
		// ArrayAdapter.addAll only exists from Honeycomb on, so older platforms add the events one
		// at a time.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			addAll(events);
		} else {
			for (Event event : events)
				add(event);
		}
	}

	
	/** * Returns the events sorted and filtered.*/
	public List<Event> getData() {
		return eventsCopy;
	}
	
	@Override
	public int getItemViewType(int position) {
		Event event = getItem(position);
		
		// An event is drawn as a day row only when its id is the "-day" marker; every other event
		// is an ordinary event row.
		return event.id != "-day" ? ROW_EVENT : ROW_DAY;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two type codes, so that recycling hands getView a convertView built for
		// the same row type.
		return 2;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
	
		int type = getItemViewType(position);
		Event event;
		
		switch (type) {
		case ROW_EVENT:
			ViewHolderEvents holderEvent;
			// A view with no holder tag is inflated fresh and given a holder; a tagged recycled
			// view reuses its holder and skips the view lookups.
			if (v == null || v.getTag() == null) {
				LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_event, null);
				
				holderEvent = new ViewHolderEvents();
				holderEvent.inflateHolder(v);
				v.setTag(holderEvent);
			} else holderEvent = (ViewHolderEvents) v.getTag();
			
			event = getItem(position);
			holderEvent.fillWithEvent(getContext(), event);
			
			break;
		case ROW_DAY:
			ViewHolderDaysOfWeek holderDay;
			
			if(v == null || v.getTag() == null) {
				LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_dayofweek, null);
				
				holderDay = new ViewHolderDaysOfWeek();
				holderDay.day   = (RobotoTextView) v.findViewById(R.id.rowdayofweekDay);
				holderDay.month = (RobotoTextView) v.findViewById(R.id.rowdayofweekMonth);
				holderDay.nameDay = (RobotoTextView) v.findViewById(R.id.rowdayofweekNameDay); 
				
				v.setTag(holderDay);
			} else holderDay = (ViewHolderDaysOfWeek) v.getTag();
			
			// The day row's date is in milliseconds. It is shown in the device locale as the
			// weekday name, a two-digit day and the full month name; for example, the 5th of a
			// month shows "05".
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(getItem(position).date);
			
			SimpleDateFormat format = new SimpleDateFormat("EEEE", Locale.getDefault());
			holderDay.nameDay.setText(format.format(c.getTime()));
			format = new SimpleDateFormat("dd", Locale.getDefault());
			holderDay.day.setText(format.format(c.getTime()));
			format = new SimpleDateFormat("MMMM", Locale.getDefault());
			holderDay.month.setText(format.format(c.getTime()));
			
			break;
		} 
		
		return v;
	}
	
	
	/*******************************************************************
	 ********************** IMPLEMENTS METHODS ************************* 
	 *******************************************************************/
	@Override
	public void addAll(Collection<? extends Event> collection) {
		// Repeats the version check from setData so that callers can use addAll on any platform;
		// below Honeycomb each event goes through super.add.
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			for (Event object : collection) {
		      super.add(object);
		    }
		} else super.addAll(collection);
	}
	
	
	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Only day rows stay pinned at the top as section headers; event rows scroll normally.
		return viewType == ROW_DAY;
	}
	
	
	
	/*******************************************************************
	 ****************************** HOLDER *****************************
	 *******************************************************************/
	private static class ViewHolderDaysOfWeek {
		/**
		 * Cached text views of a day row, filled from the row's date on every bind.
		 */
		RobotoTextView day, month, nameDay;
	}
	
	
}
