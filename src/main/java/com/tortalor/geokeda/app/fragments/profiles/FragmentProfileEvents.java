/*
 * Shows a user's events in a paging list, split into future and past events and optionally
 * filtered by a category id. onActivityCreated builds the adapter and fires the first request.
 * Scrolling to the end sends another request with mIsPaging set, and EventsRequestListener passes
 * each reply to updateEvents, which replaces or appends past events and decides whether more pages
 * exist. The user id, category and return mode survive recreation through the saved-state bundle.
 * Tapping an event either hands it back to the calling activity or opens its detail screen.
 */
package com.tortalor.geokeda.app.fragments.profiles;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityCreateEventStep1;
import com.tortalor.geokeda.app.activities.ActivityEventDetail;
import com.tortalor.geokeda.app.adapters.AdapterEventsProfile;
import com.tortalor.geokeda.app.fragments.generic.FragmentCustomPagingLV;
import com.tortalor.geokeda.app.managers.ManagerClientMessages;
import com.tortalor.geokeda.app.ws.ErrorHandleRequestListener;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultProfileEvents;
import com.tortalor.geokeda.app.ws.rsclients.ClientEvent;
import com.tortalor.geokeda.common.Utils;
import com.tortalor.geokeda.content.model.Configuration;
import com.tortalor.geokeda.content.model.Event;
import com.tortalor.geokeda.content.model.EventFull;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import z.lib.fabs.FloatingActionButton;
import z.lib.paginglistview.PagingListView;

public class FragmentProfileEvents extends FragmentCustomPagingLV{
	
	private String mIdUser;
	private String mIdCat;
	
	protected AdapterEventsProfile mAdapterEvents;
	
	private FloatingActionButton fabCreateEvent;
	
	/**
	 * Future events are replaced by every reply, while past events grow page by page, so only
	 * mEventsPast builds up across paging.
	 */
	private List<Event> mEventsFuture;
	private List<Event> mEventsPast;
	
	/**
	 * When true, a tapped event is returned to the calling activity instead of opening its detail
	 * screen.
	 */
	public boolean onPressEventReturn;
	
	/**
	 * mIdCat is written to the saved state, so after recreation the request still carries the
	 * category.
	 */
	public static FragmentProfileEvents newInstance(String idUser, String idCat, boolean _onPressEventReturn) {
		// The values go straight into fields and not into an arguments bundle, so after the system
		// recreates the fragment they come back only through the saved state read in onCreateView.
		FragmentProfileEvents f = new FragmentProfileEvents();
		f.mIdUser = idUser;
		f.mIdCat = idCat;
		f.onPressEventReturn = _onPressEventReturn;
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mDomain.isUserOfThisApp(getActivity(), mIdUser)) {
			// Visita
			mDomain.getTracker().sendVisitScreen(getActivity(), mDomain.getProvince(getActivity()), "Mi Perfil - Eventos");
		} else {
			// Visita
			mDomain.getTracker().sendVisitScreen(getActivity(), mDomain.getProvince(getActivity()), "Perfil - Eventos");
		}
	}

	public View onCreateView (LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState ) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Each new view starts with empty lists and pagination back at its start, so a recreated
		// view loads again from the first page.
		mEventsFuture = new ArrayList<Event>();
		mEventsPast = new ArrayList<Event>();
		
		mIsPaging = false;
		resetPosPagination();
		
		// On recreation the fields set by newInstance are not carried over to the new instance, so
		// the saved values are restored here before any request is made.
		if (savedInstanceState != null) {
			mIdUser = savedInstanceState.getString("uid");
			mIdCat = savedInstanceState.getString("idCat");
			onPressEventReturn = savedInstanceState.getBoolean("onPressEventReturn");
		}
		
		View view = inflater.inflate(R.layout.g_lv_paging, container, false);
		
		setListView((PagingListView) view.findViewById(R.id.glistList));
		getListView().setBackgroundColor(Color.WHITE);
		
		return view;
	}
	
	public void onActivityCreated(Bundle savedInstanceState){
	    super.onActivityCreated(savedInstanceState);
	    
	    // Construct a new AdapterEvents list
	    initAdapter();
	    
	    // Only this first request turns on the loading indicator; page requests from the list pass
	    // false.
	    getEvents(true, mIdUser);
	}
	
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    outState.putString("uid", mIdUser);
	    outState.putString("idCat", mIdCat);
	    outState.putBoolean("onPressEventReturn", onPressEventReturn);
	}
	
	private void initAdapter() {
		
		mAdapterEvents = new AdapterEventsProfile(getActivity());
	    setListAdapter(mAdapterEvents);
			
		getListView().setDivider(null);
		
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A null item from the adapter is ignored, so tapping that position does nothing.
				Event event = (Event)mAdapterEvents.getItem(position);
				if (event != null){
					
					if (onPressEventReturn) {
						Intent intent = new Intent();
						intent.putExtra("event", event);
						// The event goes back as the "event" extra with RESULT_OK, and the host
						// activity is closed.
						getActivity().setResult(Activity.RESULT_OK, intent);
						getActivity().finish();
					} else {
						// Start EventDetail
						EventFull eventFull = new EventFull();
						eventFull.initWithEvent(event);
						// The list item is wrapped in an EventFull before the detail screen is
						// opened under request code 106.
						startActivityForResult(new Intent(getActivity(), ActivityEventDetail.class).putExtra("event", eventFull), 106);
					}
					
				}
			}
		});
		
		getListView().setPagingableListener(new PagingListView.Pagingable() {
			@Override
			public void onLoadMoreItems() {
				// Start paging activated; the position moves only once the page arrives
				mIsPaging = true;
				getEvents(false, mIdUser);
			}
		});
	}
	
	/**
	 * Merges a reply into the lists. With toAdd false (first load) both lists are replaced; with
	 * toAdd true (a page) the future list is kept and the page's past events are appended. Null
	 * lists from the reply count as empty.
	 */
	private void updateEvents(List<Event> evFuture, List<Event> evPast, boolean toAdd){
				
		// A reply that arrives after the view has been destroyed is dropped.
		if (getView() != null){
			
			// Update the list data
			if (!toAdd){
				mEventsFuture = (evFuture == null) ? new ArrayList<Event>() : evFuture; 
			}
			if (mEventsPast == null) mEventsPast = new ArrayList<Event>();
			
			if (evPast == null) evPast = new ArrayList<Event>();
			
			if (toAdd && !evPast.isEmpty()){
				mEventsPast.addAll(evPast);
			} else if (!toAdd){
				mEventsPast = evPast;
			}
				
			// A page with 10 or more past events counts as full, so paging stays on. For example,
			// a reply with 7 past events turns further loading off.
			if (evPast.size() >= 10 ){
				getListView().setHasMoreItems(true);
			}else{
				getListView().setHasMoreItems(false);
			}
			
			if (mAdapterEvents == null){
				initAdapter();
			}
			
			// Both lists are sorted again on every update because appended pages arrive unsorted
			// relative to the existing items. Each list uses its own comparator.
			Collections.sort(mEventsFuture, new Event.EventsCompFL());
			Collections.sort(mEventsPast, new Event.EventsCompLF());
			mAdapterEvents.setData(mEventsFuture, mEventsPast);
			
			mAdapterEvents.notifyDataSetChanged();
			
			// The empty text depends on the combined count of future and past events.
			setEmptyTextIfNeeded(mEventsFuture.size() + mEventsPast.size(), R.string.empty_profile_events, 0);
		}
	}
	
	/**
	 * Requests the user's events at an offset equal to the stored pagination position plus 10
	 * while paging. For example, position 0 asks for offset 0 on the first load and 10 for the
	 * next page.
	 */
	private void getEvents(boolean enableLoading, String idUser){
		// With no user id, only a generic error toast is shown and no request is sent.
		if (Utils.isNullOrEmpty(idUser)){
			Toast.makeText(
					getActivity(),
					R.string.error_generic,
					Toast.LENGTH_LONG).show();
		} else {
			if (enableLoading) setEnableLoading(true);
			spiceManager.execute(
					ClientEvent.requestEventsForUser(
							mDomain.getUser(getActivity()).username,
							mDomain.getUser(getActivity()).token,
							mDomain.getProvince(getActivity()).id,
							mIdUser,
							mIdCat,
							getPosPagination() + (mIsPaging ? 10 : 0)),
					new EventsRequestListener(getActivity(), true));
		}
	}
	
	private final class EventsRequestListener extends ErrorHandleRequestListener<Result> {
		public EventsRequestListener(Context context, boolean showErrors) {
			super(context, showErrors);
		}
	
		@Override
		protected void commonCodeTask() {
			// Clears both the screen's loading state and the list footer's loading state, and ends
			// paging mode.
			setEnableLoading(false);
			getListView().setIsLoading(false);
			mIsPaging = false;
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			super.onRequestFailure(spiceException);
		}

		@Override
		public void onRequestSuccess(Result result) {
			if (checkResult(result)) {
				// Check if response contains any error managed message
				if (result.responseMessage != null && !result.responseMessage.equals("ok")){
					ManagerClientMessages.processEventsMessage(getActivity(), result.responseMessage);
				}else{
					// The position moves by 10 only after a page arrives, matching the offset
					// getEvents asked for. mIsPaging is read here, before the super call.
					if (mIsPaging) increasePosPagination(10);
					updateEvents(((ResultProfileEvents) result).mEvFuture, ((ResultProfileEvents) result).mEvPast, mIsPaging);
				}
			}
			super.onRequestSuccess(result);
			
		}
	}
	
	private void setFABCreateEvents(View view){
		if (view != null){
			fabCreateEvent = (FloatingActionButton)view.findViewById(R.id.listFAB);
			if (fabCreateEvent != null){
				fabCreateEvent.setVisibility(View.VISIBLE);
				fabCreateEvent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// Check permission
						Configuration conf = mDomain.getManagerConfigurations(getActivity()).getConfiguration(getActivity(), mDomain.getProvince(getActivity()).id);
						if (conf != null && !conf.permiso_crear_evento){
							// Permission denied
							Toast.makeText(
									getActivity(),
									getString(R.string.permission_denied_create_event),
									Toast.LENGTH_LONG).show();
						}else{
							// Permission granted
							EventFull event = new EventFull();
							// assign category if it is not empty
							if (!TextUtils.isEmpty(mIdCat)){
								event.category = mIdCat;
							}
							startActivityForResult(new Intent(getActivity(), ActivityCreateEventStep1.class)
									.putExtra("editingEvent", false)
									.putExtra("event",  event),
									102);
						}
					}
				});
				fabCreateEvent.attachToListView(getListView());
			}
		}
	}
}
