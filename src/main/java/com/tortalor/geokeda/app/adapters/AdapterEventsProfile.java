/*
 * Shows a profile's events in two sections, future then past, and each section gets a text header
 * only when its list is non-empty. The ArrayAdapter store is never filled. getCount,
 * getItemViewType, getItem and getView all work out positions from mEventsFuture and mEventsPast,
 * which setData replaces. Event rows are bound through a holder and setRowEvent. Header rows are
 * new text views styled in code.
 */
package com.tortalor.geokeda.app.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.common.Utils;
import com.tortalor.geokeda.content.model.Event;

import java.util.ArrayList;
import java.util.List;

import z.lib.roboto.util.RobotoTypefaceManager;
import z.lib.roboto.widget.RobotoTextView;

public class AdapterEventsProfile extends ArrayAdapter<Event> {
	
	/**
	 * View-type codes 0 to 3, kept below getViewTypeCount so ListView can index its recycler with
	 * them.
	 */
	private static final int ROW_EVENT_FUTURE = 0, ROW_EVENT_PAST = 1, ROW_HEADER_FUTURE = 2, ROW_HEADER_PAST = 3;
	
	/**
	 * Both lists start empty, so getCount and getItemViewType work before setData is called.
	 */
	private List<Event> mEventsFuture = new ArrayList<Event>();
	private List<Event> mEventsPast = new ArrayList<Event>();
	/**
	 * Light Roboto typeface, created on first use by getFontRobotoLight and shared by every
	 * header.
	 */
	private Typeface mFontLight;
	

	/**
	 * @param context
	 */
	public AdapterEventsProfile(Context context) {
		super(context, 0);
	}
	
	
	@Override
	public int getCount() {
		// Each non-empty list adds one header row. For example, 3 future and 2 past events give
		// 3+1+2+1 = 7 rows, and two empty lists give 0.
		int valueReturn = mEventsFuture.size() + (mEventsFuture.isEmpty() ? 0 : 1);
		valueReturn += mEventsPast.size() + (mEventsPast.isEmpty() ? 0 : 1);
		return valueReturn;
	}
	
	
	
	/**
	 * Keeps both lists by reference. getCount and the position mapping dereference them, so a
	 * section with no events is passed as an empty list.
	 */
	public void setData(List<Event> eventsFuture, List<Event> eventsPast) {
		mEventsFuture = eventsFuture;
		mEventsPast   = eventsPast;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Positions default to past events. With 3 future events: 0 is the future header, 1 to 3
		// are future events, 4 is the past header and 5 onward are past events. With no future
		// events, 0 is the past header and 1 onward are past events.
		int valueReturn = ROW_EVENT_PAST;
		
		if(!mEventsFuture.isEmpty() && position == 0) {
			valueReturn = ROW_HEADER_FUTURE;
		} else if(position == 0 || (!mEventsFuture.isEmpty() && position == mEventsFuture.size() + 1)) {
			valueReturn = ROW_HEADER_PAST;
		} else if(!mEventsFuture.isEmpty() && position <= mEventsFuture.size()) {
			valueReturn = ROW_EVENT_FUTURE;
		}
		
		return valueReturn;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}
	
	@Override
	public Event getItem(int position) {
		int type = getItemViewType(position);
		// Header positions return null.
		Event event = null;
		if(type == ROW_EVENT_FUTURE) {
			// Future events sit one row after their header, so position p maps to index p-1.
			event = mEventsFuture.get(position-1);
		} else if(type == ROW_EVENT_PAST) {
			// Removes the future block (its events plus its header) and the past header. With 3
			// future events, position 5 gives 5-1-4 = 0, the first past event.
			position = position - 1 - (mEventsFuture.size() + (mEventsFuture.isEmpty() ? 0 : 1));
			event = mEventsPast.get(position);
		}
		
		return event;
	}

	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		int type = getItemViewType(position);
		ViewHolderEvents holder;
		
		switch (type) {
		case ROW_EVENT_FUTURE:
		case ROW_EVENT_PAST:
			// Header views carry no tag, so a recycled header fails this check and the event
			// layout is inflated in its place.
			if (v == null || v.getTag() == null) {
				LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_event2, null);
				
				holder = new ViewHolderEvents();
				holder.icon = (ImageView) v.findViewById(R.id.roweventCategoryIcon);
				holder.title = (RobotoTextView) v.findViewById(R.id.roweventTitle);
				holder.category = (RobotoTextView) v.findViewById(R.id.roweventCategoryText);
				holder.date = (RobotoTextView) v.findViewById(R.id.roweventHour);
				holder.tvUnpublished = (RobotoTextView) v.findViewById(R.id.roweventUnpublishTV);
				holder.vUnpublished = v.findViewById(R.id.roweventUnpublishView);
				v.setTag(holder);
			} else holder = (ViewHolderEvents) v.getTag();
			
			Event event;
			// Uses the same position-to-index mapping as getItem.
			if(type == ROW_EVENT_FUTURE)
				event = mEventsFuture.get(position - 1);
			else {
				position = position - 1 - (mEventsFuture.size() + (mEventsFuture.isEmpty() ? 0 : 1));
				event = mEventsPast.get(position);
			}
			
			setRowEvent(event, holder);
			
			
			
			
			break;
		case ROW_HEADER_FUTURE:
		case ROW_HEADER_PAST:
			//Create layout
			v = new RobotoTextView(getContext());
			((RobotoTextView) v).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
			((RobotoTextView) v).setTextColor(getContext().getResources().getColor(R.color.color_corporate_blue));
			((RobotoTextView) v).setTypeface(getFontRobotoLight());
			// Padding is given in dp and converted to pixels for the current screen density.
			int paddingInPixels = Utils.dpToPixels(getContext(), 16f);
			((RobotoTextView) v).setPadding(paddingInPixels, paddingInPixels, paddingInPixels, paddingInPixels);
			v.setBackgroundColor(getContext().getResources().getColor(R.color.color_white));
			
			if(type == ROW_HEADER_FUTURE) {
				((RobotoTextView) v).setText(R.string.profile_events_will_assists);
			} else {
				((RobotoTextView) v).setText(R.string.profile_events_has_been_assisted);
			}
			
			
			break;
		}
		
		return v;
	}
	

	private void setRowEvent(Event event, ViewHolderEvents holder) {
		// A null event or holder leaves the row as it is.
		if(event == null || holder == null) return;
		
		holder.icon.setImageResource(Utils.getCategoryResourceIcon(getContext(), event.category));
		holder.title.setText(event.title);
		holder.category.setText(event.categoryTitle);
		// Dates show as day, short month, year, then 24-hour time.
		holder.date.setText(Utils.getDateString(event.date, "dd MMM yyyy - HH:mm"));
		
		// The unpublished overlay is changed only when the layout has both of its views; if either
		// is missing, nothing is touched.
		if(event.isUnpublished() && holder.vUnpublished!= null && holder.tvUnpublished != null) {
			holder.vUnpublished.setVisibility(View.VISIBLE);
			holder.tvUnpublished.setVisibility(View.VISIBLE);
			// setRotation exists only from Honeycomb on, so older devices show the label without
			// the tilt.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				holder.tvUnpublished.setRotation(20f);
		} else if(holder.vUnpublished!= null && holder.tvUnpublished != null) {
			// Hiding both views here stops a recycled row from keeping the overlay of an earlier
			// unpublished event.
			holder.vUnpublished.setVisibility(View.GONE);
			holder.tvUnpublished.setVisibility(View.GONE);
		}
	}
	

	private Typeface getFontRobotoLight() {
		// Created once and cached, so later headers reuse the same typeface.
		if(mFontLight == null)
			mFontLight = RobotoTypefaceManager.obtainTypeface(getContext(), 2);
		return mFontLight;
	}
	
	
	/*******************************************************************
	 ****************************** HOLDER *****************************
	 *******************************************************************/
	
	private static class ViewHolderEvents {
		ImageView icon;
		RobotoTextView category, title, date, tvUnpublished;
		View vUnpublished;
	}
	
}
