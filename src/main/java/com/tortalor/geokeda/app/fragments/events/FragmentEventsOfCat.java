/*
 * Shows the events of one category between two time limits in a paged list, and lets the user open
 * or create events. The category id and the limits are set by newInstance, written to the instance
 * state, and read back after the fragment is re-created. onActivityCreated builds the adapter over
 * the shared events list and calls getEvents, which sends the request through spiceManager.
 * EventsRequestListener then refills and sorts that list, or passes error messages to
 * mLocalHandler, and finishRefres updates the screen. The floating button opens event creation
 * with this category already chosen.
 */
package com.tortalor.geokeda.app.fragments.events;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityCreateEventStep1;
import com.tortalor.geokeda.app.activities.ActivityEventDetail;
import com.tortalor.geokeda.app.activities.ActivityMain;
import com.tortalor.geokeda.app.adapters.AdapterEvents;
import com.tortalor.geokeda.app.fragments.generic.FragmentCustomPagingLV;
import com.tortalor.geokeda.app.managers.ManagerClientMessages;
import com.tortalor.geokeda.app.ws.ErrorHandleRequestListener;
import com.tortalor.geokeda.app.ws.results.Result;
import com.tortalor.geokeda.app.ws.results.ResultList;
import com.tortalor.geokeda.app.ws.rsclients.ClientEvent;
import com.tortalor.geokeda.common.Utils;
import com.tortalor.geokeda.content.model.Configuration;
import com.tortalor.geokeda.content.model.Event;
import com.tortalor.geokeda.content.model.EventFull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import z.lib.fabs.FloatingActionButton;
import z.lib.paginglistview.PagingListView;

public class FragmentEventsOfCat extends FragmentCustomPagingLV{

	/**
	 * Category id passed unchanged to the events request. When it is null, onCreate sends the
	 * tracking call that has no category name.
	 */
	private String mIDCat;
	protected AdapterEvents mAdapterEvents;

	/**
	 * The adapter holds this same list. The request listener clears and refills it in place, so
	 * the adapter's reference never has to be replaced.
	 */
	private List<Event> events;
	/**
	 * Lower and upper time limits, in milliseconds. If either one is zero or negative, getEvents
	 * replaces both with its defaults.
	 */
	private long infLimit;
	private long topLimit;
	private FloatingActionButton fabCreateEvent;
	
	/**
	 * The values go into fields rather than an arguments Bundle. After the system re-creates the
	 * fragment, they come back only from the keys written in onSaveInstanceState.
	 */
	public static FragmentEventsOfCat newInstance(String id_cat, long infLimit, long topLimit) {
		FragmentEventsOfCat fragmentEventsOfCat = new FragmentEventsOfCat();
		fragmentEventsOfCat.mIDCat = id_cat;
		fragmentEventsOfCat.infLimit = infLimit;
		fragmentEventsOfCat.topLimit = topLimit;
		return fragmentEventsOfCat;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String nameCat = null;
		if (mIDCat != null) {
			// Reads the name of the category with this id from the categories manager. The name
			// only chooses which of the two tracking calls below is sent.
			nameCat = mDomain.getManagerCategories(getActivity()).categories.get(mIDCat).name;
		}
		
		//Tracker
		if (nameCat != null) {
			mDomain.getTracker().sendVisitScreenEvent(getActivity(), mDomain.getProvince(getActivity()),
					"Listado eventos de categoría", nameCat);	
		}else {
			mDomain.getTracker().sendVisitScreen(getActivity(), mDomain.getProvince(getActivity()), "Listado eventos de categoría");
		}

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		//Handle possible restore of fragment after kill
        if (savedInstanceState != null) {
        	// Reads the id stored under "idcat" by onSaveInstanceState.
        	mIDCat = savedInstanceState.getString("idcat");
        }

		View view = inflater.inflate(R.layout.g_lv_paging, container, false);
		setListView((PagingListView) view.findViewById(R.id.glistList));
		
		setFABCreateEvents(view);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//Handle possible restore of fragment after kill
        if (savedInstanceState != null) {
        	// The limits must be restored here, before getEvents below reads them.
        	infLimit = savedInstanceState.getLong("infLimit");
        	topLimit = savedInstanceState.getLong("topLimit");
        }
		
		getListView().setCacheColorHint(getResources().getColor(R.color.color_transparent));
		getListView().setBackgroundColor(getResources().getColor(R.color.color_transparent));
		getListView().setDivider(null);
		getListView().setDividerHeight(0);

		// A new list and adapter are built each time the activity is created, so no rows from an
		// earlier instance are shown.
		events = new ArrayList<Event>();
		mAdapterEvents = new AdapterEvents(getActivity(), events);
		setListAdapter(mAdapterEvents);

		getEvents();

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Event evSel = mAdapterEvents.getItem(position);
				// Rows whose id is "-day", in any letter case, do not open the detail screen.
				if (evSel != null && !evSel.id.equalsIgnoreCase("-day")) {
					EventFull ev = new EventFull();
					ev.initWithEvent(evSel);
					// Opens the detail screen with request code 106. onActivityResult reloads the
					// list when that screen returns result code 102.
					startActivityForResult(new Intent(getActivity(), ActivityEventDetail.class).putExtra("event", ev), 106);	
				}
			}
		});		
		// The full range comes back in a single request, so the paging list is told there are no
		// more pages to load.
		getListView().setHasMoreItems(false);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this exact pair of request code and result code reloads the events.
		if (requestCode == 106 && resultCode == 102) {
			getEvents();
		}		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("idcat", mIDCat);
		outState.putLong("infLimit", infLimit);
		outState.putLong("topLimit", topLimit);
	}	
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_gotomain, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().finish();
			break;
		case R.id.menugotomainMain:
			// Returns to the main activity with "initFragment" set to 2 and
			// FLAG_ACTIVITY_CLEAR_TOP, then finishes the current activity.
			startActivity(new Intent(getActivity(), ActivityMain.class).putExtra("initFragment", 2).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			getActivity().finish();
			break;

		default:
			res = super.onOptionsItemSelected(item);
			break;
		}
		return res;
	}

	private void getEvents(){
		setEnableLoading(true);
		
		// Example: newInstance(id, 0, 0) sets infLimit to the current time and topLimit to the
		// fixed constant. Both values are kept in the fields, so onSaveInstanceState stores the
		// defaults.
		if (infLimit <= 0 || topLimit <= 0) {
			infLimit = Utils.getCurrentTimeInMillis(); //Current
			topLimit = 4102444800000L;	//Top
		}
		
		// Both limits are held in milliseconds and divided by 1000 here.
		spiceManager.execute(ClientEvent.requestEvents(mDomain.getUser(getActivity()).username,
				mDomain.getUser(getActivity()).token,
				mDomain.getProvince(getActivity()).id,
				infLimit / 1000,
				topLimit / 1000,
				mIDCat),
				new EventsRequestListener(getActivity(), true));
	}

	/**
	 * Runs from the listener's commonCodeTask. It stops the loading state, redraws the adapter,
	 * and shows the empty-list texts when events has size 0.
	 */
	void finishRefres(){
		setEnableLoading(false);
		mAdapterEvents.notifyDataSetChanged();
		setEmptyTextIfNeeded(events.size(), R.string.empty_list_events_title, R.string.empty_list_events_action);
	}
	
	
	/**********
	 * HANDLER
	 **********/	
	/**
	 * Handler for messages error from server
	 */
	public final Handler mLocalHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes 2 and 3 are handled here only while the view exists. Any other code, or any
			// code when the view is gone, goes to ManagerClientMessages.
			if (getView() != null) {
				switch (msg.what) {
				case 2:
					mAdapterEvents.setEvents(events);
					return;
				case 3:
					return;
				}
			}
			ManagerClientMessages.switchEventMessage(getActivity(), msg.what);
		}
	};

	
	/**********
	 * REQUEST
	 *********/
	private final class EventsRequestListener extends ErrorHandleRequestListener<Result> {
		public EventsRequestListener(Context context, boolean showErrors) {
			super(context, showErrors);
		}
		@Override
		protected void commonCodeTask() {
			finishRefres();
		}
		@Override
		public void onRequestSuccess(Result result) {
			// When checkResult passes, a responseMessage other than "ok" is sent to the handler. A
			// null message or "ok" means the result is read as a ResultList.
			if (checkResult(result))
				if (result.responseMessage != null && !result.responseMessage.equals("ok")) {
					ManagerClientMessages.processEventsMessage(mLocalHandler, result.responseMessage);
				}else{
					// Uses clear and addAll, not reassignment, so the list object shared with the
					// adapter stays the same.
					events.clear();
					events.addAll(((ResultList)result).list);
					Collections.sort(events, new Event.EventsCompFL());
					mAdapterEvents.setEvents(events);
				}
			super.onRequestSuccess(result);
		}
	}

	
	private void setFABCreateEvents(final View view) {
		if (view !=  null){
			fabCreateEvent = ((FloatingActionButton) view.findViewById(R.id.listFAB));
			if (fabCreateEvent != null) {
				fabCreateEvent.setVisibility(View.VISIBLE);
				fabCreateEvent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Configuration conf = mDomain.getManagerConfigurations(getActivity()).getConfiguration(getActivity(), mDomain.getProvince(getActivity()).id);
						// Creation is refused only when a configuration exists and its permission
						// flag is false. A null configuration allows creation.
						if (conf != null && !conf.permiso_crear_evento) {
							Toast.makeText(getActivity(), getString(R.string.permission_denied_create_event), Toast.LENGTH_LONG).show();
						} else {

							EventFull ev = new EventFull();
							// Sets the category on the new event only when the id is non-empty.
							if (!TextUtils.isEmpty(mIDCat)) {
								ev.category = mIDCat;
							}

							// Starts creation as a new event (editingEvent false) with request
							// code 102.
							startActivityForResult(new Intent(getActivity(), ActivityCreateEventStep1.class).putExtra("editingEvent", false).putExtra("event", ev), 102);
						}
					}
				});
				fabCreateEvent.attachToListView(getListView());
			}
		}
	}
}
