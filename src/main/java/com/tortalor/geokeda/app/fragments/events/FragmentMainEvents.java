/*
 * Shows one page of the main events list, with pull-to-refresh and a floating button that creates
 * events. The list fields filteredEvents, originalListEvents and index, and getData, are inherited
 * from FragmentEvents. The domain's events navigation stores the current list and page index, so a
 * page can restore its rows without a request. refreshIfNeeded chooses between a full refresh, a
 * distance re-filter and a restore, driven by the flags that setForceRefresh sets. finishRefresh
 * stops the spinner, updates the empty view, scrolls to today and notifies the container.
 */
package com.tortalor.geokeda.app.fragments.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityCreateEventStep1;
import com.tortalor.geokeda.app.activities.ActivityEventDetail;
import com.tortalor.geokeda.app.activities.ActivityMain;
import com.tortalor.geokeda.app.adapters.AdapterEvents;
import com.tortalor.geokeda.common.UtilsNavigationEvents;
import com.tortalor.geokeda.content.model.Configuration;
import com.tortalor.geokeda.content.model.Event;
import com.tortalor.geokeda.content.model.EventFull;

import io.nlopez.smartlocation.SmartLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import z.lib.fabs.FloatingActionButton;
import z.lib.roboto.widget.RobotoTextView;

public class FragmentMainEvents extends FragmentEvents {

    private ListView mListView;
    private SwipeRefreshLayout mSwipeRL;
    private boolean mLoaded;
    /**
     * Flags read by refreshIfNeeded. nForceRefresh is set on the first view creation or through
     * setForceRefresh, and is cleared once a refresh has started.
     */
    private boolean nForceRefresh = false;
    private boolean nForceFilterRefresh = false;

    /**
     * Set only by newInstance, not stored in a Bundle. finishRefresh checks it for null before
     * use.
     */
    FragmentContainerMainEvents mFragmentContainer;
    private FloatingActionButton fabCreateEvent;

    protected AdapterEvents mAdapterEvents;
    /**
     * Listens for the local "Action_Inactivity" broadcast. It shows the button only when the
     * inactivity extra is true.
     */
    public BroadcastReceiver mReceiverInactivity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean lInactivity = intent.getBooleanExtra("com.tortalor.geokeda.Extra_Inactivity", false);
            if (lInactivity && fabCreateEvent != null)
                fabCreateEvent.show();
        }
    };

    //----------
    //STATES
    //----------
    public static FragmentMainEvents newInstance(FragmentContainerMainEvents fContainer) {
        FragmentMainEvents fr = new FragmentMainEvents();
        fr.mFragmentContainer = fContainer;
        return fr;
    }

    //----------
    //RUN
    //----------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Tracker
        mDomain.getTracker().sendVisitScreen(getActivity(), mDomain.getProvince(getActivity()), "Listado eventos");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.f_mainevents, container, false);

        mListView = (ListView) rootView.findViewById(R.id.listView);
        mSwipeRL = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        mSwipeRL.setColorSchemeResources(R.color.color_corporate_blue);
        mSwipeRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // The pull gesture calls getData directly, not refresh, so mLoaded is left
                // unchanged.
                getData();
            }
        });

        fabCreateEvent = (FloatingActionButton) rootView.findViewById(R.id.listFAB);
        fabCreateEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Configuration conf = mDomain.getManagerConfigurations(getActivity()).getConfiguration(getActivity(), mDomain.getProvince(getActivity()).id);
                if (conf != null && !conf.permiso_crear_evento) {
                    Toast.makeText(getActivity(), getString(R.string.permission_denied_create_event), Toast.LENGTH_LONG).show();
                } else {
                    // Unlike the category list, starts creation with no preset event extras.
                    startActivityForResult(new Intent(getActivity(), ActivityCreateEventStep1.class), 102);
                }
            }
        });
        fabCreateEvent.attachToListView(mListView);

        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Init
        mLoaded = false;
        // On the first view creation this makes an empty list and forces a refresh. When the view
        // is created again, the existing list is kept.
        if (filteredEvents == null) {
            filteredEvents = new ArrayList<Event>();
            nForceRefresh = true;
            //Try to look for data
            refreshIfNeeded();
        }
        mAdapterEvents = new AdapterEvents(getActivity(), filteredEvents);
        mListView.setAdapter(mAdapterEvents);
        // On page 0 the first time through navigation, refresh is posted to the swipe layout's
        // queue. It therefore runs after the current view setup finishes.
        if (index == 0 && mDomain.getEventsNavigation().isFirstTime()) {
            mSwipeRL.post(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }

        mListView.setDivider(null);
        mListView.setDividerHeight(0);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                Event evSel = mAdapterEvents.getItem(position);
                if (evSel != null && !evSel.id.equalsIgnoreCase("-day")) {
                    EventFull ev = new EventFull();
                    ev.initWithEvent(evSel);
                    startActivityForResult(new Intent(getActivity(), ActivityEventDetail.class).putExtra("event", ev), 106);
                }
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // When this page's list is empty and the stored navigation state belongs to this page
        // index, the rows are restored from that state without a request.
        if (filteredEvents.isEmpty() && mDomain.getEventsNavigation().isItTheStateOfNavigation(getActivity(), index)) {
            filteredEvents = mDomain.getEventsNavigation().getStateOfNavigationOnlyEvents();
            mAdapterEvents.setEvents(filteredEvents);
            mAdapterEvents.notifyDataSetChanged();
            scrollToToDay();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The receiver is active only between onResume and onStop.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiverInactivity, new IntentFilter("com.tortalor.geokeda.Action_Inactivity"));
        if (getActivity() != null && getActivity() instanceof ActivityMain) {
            ((ActivityMain)getActivity()).initTaskInteraction();
        }
    }

    @Override
    public void onStop() {
        if (getActivity() != null && getActivity() instanceof ActivityMain) {
            ((ActivityMain)getActivity()).finishTaskInteraction();
        }
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered.
        // That exception is ignored here.
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiverInactivity);
        } catch (IllegalArgumentException iae) {}
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the detail screen, opened with request code 106, returns result code
        // 102.
        if (requestCode == 106 && resultCode == 102) {
            refresh();
        }
    }

    //----------
    //METHODS
    //----------

    public boolean refreshIfNeeded(){
        boolean lReturn = false;
        //If we have no data
        if (nForceRefresh || filteredEvents == null) {
            //Refresh to load everything
            refresh();
            nForceRefresh = false;
            lReturn = true;
        }else{
            //If we have enable a forceFilterRefresh
            if (nForceFilterRefresh) {
                //Filter
                filteredEvents = Event.filterEventByDistance(originalListEvents, SmartLocation.with(getActivity()).location().getLastLocation(), mDomain.getUser(getActivity()).filterDistanceMeters);
                Collections.sort(filteredEvents, new Event.EventsCompFL());
                updateEvents();
                setEmptyTextIfNeeded(filteredEvents, R.string.empty_list_events_title, R.string.empty_list_events_action);
            }else{
                //Load last state
                //If nothing has been loaded yet
                if (!mLoaded) {
                    //Check and load state from navigation if this is the fragment
                    if (mDomain.getEventsNavigation().isItTheStateOfNavigation(getActivity(), index)) {
                        filteredEvents = mDomain.getEventsNavigation().getStateOfNavigationOnlyEvents();
                        mAdapterEvents.setEvents(filteredEvents);
                        mAdapterEvents.notifyDataSetChanged();
                        scrollToToDay();
                    }else{
                        refresh();
                        // Returns early, so the state save below is skipped until data arrives.
                        return true;
                    }
                }

                //Update state
                mDomain.getEventsNavigation().setStateOfNavigation(filteredEvents, index);
            }
        }

        return lReturn;
    }

    public void setForceRefresh(boolean forceRefresh, boolean forceFilterRefresh){
        nForceRefresh = forceRefresh;
        nForceFilterRefresh = forceFilterRefresh;
    }

    private void scrollToToDay(){
        //If it is in the day view update scroll to today position
        if (mDomain.getEventsNavigation().getUnitTimeEvents(getActivity()) == 0 && mDomain.getEventsNavigation().getStateOfNavigationOnlyIndex() == 0) {
            int pos = UtilsNavigationEvents.getPositionOfToday(mAdapterEvents.getData());
            // Example: with today at position 7, the list shows row 8 about 5 pixels from the top.
            // A position of 0 leaves the scroll unchanged.
            if (pos != 0) {
                mListView.setSelectionFromTop(pos + 1, 5);
            }
        }
    }


    /**
     * Does nothing when the fragment is detached. A resource id of 0 leaves that text unchanged,
     * and an empty list swaps the list for the includeEmpty view.
     */
    private void setEmptyTextIfNeeded(List<?> list, int resTitle, int resSubtitle){
        if (getActivity() != null) {
            RobotoTextView title = (RobotoTextView) getView().findViewById(R.id.emptyTitle);
            RobotoTextView subtitle = (RobotoTextView) getView().findViewById(R.id.emptySubtitle);

            if (resTitle != 0) {
                title.setText(resTitle);
            }
            if (resSubtitle != 0) {
                subtitle.setText(resSubtitle);
            }
            if (list.isEmpty()) {
                mListView.setVisibility(View.GONE);
                getView().findViewById(R.id.includeEmpty).setVisibility(View.VISIBLE);
            }else{
                mListView.setVisibility(View.VISIBLE);
                getView().findViewById(R.id.includeEmpty).setVisibility(View.GONE);
            }
        }
    }


    @Override
    protected void refresh(){
        // Marks the page as loaded, so a later refreshIfNeeded neither restores nor refreshes it
        // again.
        mLoaded = true;
        mSwipeRL.setRefreshing(true);
        getData();
    }


    @Override
    protected void updateEvents(){
        mAdapterEvents.setEvents(filteredEvents);
    }

    @Override
    protected void finishRefresh(){
        // Skips the view updates when the view or adapter does not exist yet. The container is
        // still told that refreshing has finished.
        if (mSwipeRL != null && mAdapterEvents != null) {
            mSwipeRL.setRefreshing(false);
            mAdapterEvents.notifyDataSetChanged();
            setEmptyTextIfNeeded(filteredEvents, R.string.empty_list_events_title, R.string.empty_list_events_action);
            scrollToToDay();
        }
        if (mFragmentContainer != null && mFragmentContainer instanceof FragmentContainerMainEvents) {
            mFragmentContainer.finishRefreshing();
        }
    }

}
