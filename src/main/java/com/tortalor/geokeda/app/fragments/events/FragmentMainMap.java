/*
 * Shows the loaded, filtered events as markers on a Google map, with a date bar that steps a day
 * or week offset back and forth and buttons to change the time unit or open the category and
 * distance filter. The inherited filteredEvents list and index start from the shared navigation
 * state when the view is created. Every date change reloads through refresh, as does a category
 * change from the filter screen, while a distance-only change refilters the loaded list locally.
 * The map arrives later in onMapReady, so mMap is null until then. A marker tap finds its event
 * through correspondenceMarkersAndEvents and fills the info panel, and a panel tap opens the event
 * detail.
 */
package com.tortalor.geokeda.app.fragments.events;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityEventDetail;
import com.tortalor.geokeda.app.activities.ActivityFilter;
import com.tortalor.geokeda.app.dialogs.AlertDialogListener;
import com.tortalor.geokeda.app.dialogs.DialogUnitTime;
import com.tortalor.geokeda.app.view.viewholder.ViewHolderEvents;
import com.tortalor.geokeda.common.Utils;
import com.tortalor.geokeda.common.UtilsNavigationEvents;
import com.tortalor.geokeda.content.data.Domain;
import com.tortalor.geokeda.content.model.Category;
import com.tortalor.geokeda.content.model.Event;
import com.tortalor.geokeda.content.model.EventFull;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.util.ArrayList;
import java.util.HashMap;

import z.lib.roboto.widget.RobotoTextView;

public class FragmentMainMap extends FragmentEvents implements OnMapReadyCallback,  OnLocationUpdatedListener {

    /**
     * Null until onMapReady delivers the map; onActivityResult checks it before redrawing.
     */
    private GoogleMap mMap;
    private SupportMapFragment mFragmentMap;
    /**
     * Maps each marker id from the map to the id of the event it shows; it is cleared at the start
     * of every putPointsInMap call, so ids of cleared markers do not linger.
     */
    HashMap<String, String> correspondenceMarkersAndEvents;

    private RobotoTextView tvDatedd;
    private RobotoTextView tvDateEEEE;
    private RobotoTextView tvDateMMMM;

    /**
     * Event shown in the info panel, built from the last tapped marker; a panel tap opens its
     * detail with request code 106.
     */
    EventFull eventViewing;
    ViewHolderEvents viewHolderInfoView;
    private View infoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDomain.getTracker().sendVisitScreen(getActivity(), mDomain.getProvince(getActivity()), "Mapa eventos");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        //Get filter status
        filteredEvents = mDomain.getEventsNavigation().getStateOfNavigationOnlyEvents();
        // The day or week offset is restored along with the event list, so the date bar and the
        // markers start from the same navigation state.
        index = mDomain.getEventsNavigation().getStateOfNavigationOnlyIndex();

        // Created before initView, so the marker handler and putPointsInMap never see a null
        // table.
        correspondenceMarkersAndEvents = new HashMap<>();

        View rootView = inflater.inflate(R.layout.f_mainmap, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_mainmap, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            // The update action reloads events for the current index and filter.
            case R.id.menumainUpdate:
                refresh();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Asks for a single location fix while the fragment is visible; onLocationUpdated ignores
        // it, and the distance filter in onActivityResult reads getLastLocation instead.
        SmartLocation.with(getActivity()).location().oneFix().start(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops location requests to match onStart, so no request outlives the visible fragment.
        SmartLocation.with(getActivity()).location().stop();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from the event detail, opened with 106, with result code 102 reloads the
        // events.
        if (requestCode == 106 && resultCode == 102) {
            refresh();
        } else if (requestCode == 110 && resultCode == Activity.RESULT_OK) {

            // The filter screen, opened with 110, has returned; the distance extra falls back to
            // the user's saved distance, so a missing extra counts as unchanged.
            ArrayList<Category> categories = data.getParcelableArrayListExtra("categories");
            float filterDistance = data.getFloatExtra("filterDistance", mDomain.getUser(getActivity()).filterDistanceMeters);

            // An empty or missing selection triggers a reload, and processing still continues into
            // the selection check below.
            if (categories == null || categories.isEmpty()) {
                refresh();
            }

            // fetchSelectionForFilter reports whether the category selection changed; a change
            // reloads from the data source, while a distance-only change is applied locally to the
            // already loaded list.
            boolean hasChanged = mDomain.getManagerCategories(getActivity()).fetchSelectionForFilter(getActivity(), categories);
            if (hasChanged) {
                refresh();
            } else if (filterDistance != mDomain.getUser(getActivity()).filterDistanceMeters) {
                //Filter
                mDomain.getUser(getActivity()).filterDistanceMeters = filterDistance;
                // The new distance is saved before filtering, so the saved value and the shown
                // markers agree.
                mDomain.getUser(getActivity()).saveUser(getActivity());

                if (filteredEvents == null) {
                    filteredEvents = new ArrayList<>();
                }
                // Refilled in place instead of being replaced, so the marker click handler keeps
                // iterating the same list object.
                filteredEvents.clear();
                // Filters from originalListEvents rather than the current list, so widening the
                // distance can bring back events that a narrower distance removed.
                filteredEvents.addAll(Event.filterEventByDistance(originalListEvents, SmartLocation.with(getActivity()).location().getLastLocation(), mDomain.getUser(getActivity()).filterDistanceMeters));
                // The map may not be ready yet; onMapReady calls fillMap itself once it is.
                if (mMap != null) {
                    fillMap();
                }
            }
        }
    }

    /**
     * Adds the map as a child fragment, wires the date bar and action buttons, and hides the info
     * panel until a marker is tapped.
     */
    private void initView(View view) {
        if (view != null) {

            GoogleMapOptions options = new GoogleMapOptions();
            options.mapToolbarEnabled(true);
            // mapToolbarEnabled turns on the Maps toolbar shown for a selected marker.
            mFragmentMap = SupportMapFragment.newInstance(options);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(R.id.mainmapMapx, mFragmentMap);
            ft.commit();
            // The map comes back through onMapReady, which is the only path that assigns mMap.
            mFragmentMap.getMapAsync(this);

            tvDatedd = (RobotoTextView) view.findViewById(R.id.eventbarDateddTV);
            tvDateEEEE = (RobotoTextView) view.findViewById(R.id.eventbarDateEEEETV);
            tvDateMMMM = (RobotoTextView) view.findViewById(R.id.eventbarDateMMMMTV);
            // Shows the date for the restored index before any button changes it.
            setDate(view);

            view.findViewById(R.id.eventbarLeft).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Steps one unit of the current time span earlier; the date bar is updated
                    // before the reload so it shows the new index at once.
                    index--;

                    setDate(view);

                    refresh();
                }
            });

            view.findViewById(R.id.eventbarToday).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Toast.makeText(getActivity(), R.string.Today, Toast.LENGTH_SHORT).show();
                    // Index 0 is the current day or week, because setDate measures offsets from
                    // the current time.
                    index = 0;

                    setDate(view);

                    refresh();
                }
            });


            view.findViewById(R.id.eventbarRight).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Steps one unit later, in the same order as the left button.
                    index++;
                    setDate(view);
                    refresh();
                }
            });

            view.findViewById(R.id.eventbarTypeViewFAB).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback ignores selectedPosition and only redraws the date bar and
                    // reloads; setDate reads the unit from the navigation state, not from the
                    // dialog.
                    DialogFragment dialog = DialogUnitTime.newInstance(R.string.view_events, getResources().getStringArray(R.array.array_time_units), Domain.Singleton.getEventsNavigation().getUnitTimeEvents(getActivity()), new AlertDialogListener() {
                        @Override
                        public void doButton(int selectedPosition) {
                            setDate(view);
                            refresh();
                        }
                    });
                    dialog.show(getActivity().getSupportFragmentManager(), "MultichoiceCategories");
                }
            });

            view.findViewById(R.id.eventbarFilterCatFAB).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 110 routes the result to the filter branch of onActivityResult.
                    startActivityForResult(new Intent(getActivity(), ActivityFilter.class).putExtra("filter", 0).putExtra("disableNewsCat", true), 110);
                }
            });

            infoView = view.findViewById(R.id.includeInfoEvent);
            infoView.setVisibility(View.GONE);
            infoView.setClickable(true);
            infoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Null until the first marker tap, so a tap on the panel before then does
                    // nothing.
                    if (eventViewing != null) {
                        startActivityForResult(new Intent(getActivity(), ActivityEventDetail.class).putExtra("event", eventViewing), 106);
                    }
                }
            });
            viewHolderInfoView = new ViewHolderEvents();
            // The holder binds its views from the whole fragment layout, so the info panel views
            // must be reachable from the root view.
            viewHolderInfoView.inflateHolder(view);
        }
    }


    /**
     * With unit 1 it shows day number, weekday and month for the day at index; with any other unit
     * it hides the day number and shows the week's limits at index as days and as months in the
     * other two fields.
     */
    private void setDate(View view) {
        if (view != null) {

            // Looks the views up again if they are not yet bound, e.g. when setDate runs before
            // initView has set them.
            if (tvDatedd == null || tvDateEEEE == null || tvDateMMMM == null) {
                tvDatedd = (RobotoTextView) view.findViewById(R.id.eventbarDateddTV);
                tvDateEEEE = (RobotoTextView) view.findViewById(R.id.eventbarDateEEEETV);
                tvDateMMMM = (RobotoTextView) view.findViewById(R.id.eventbarDateMMMMTV);
            }

            if (mDomain.getEventsNavigation().getUnitTimeEvents(getActivity()) == 1) {
                tvDatedd.setVisibility(View.VISIBLE);
                tvDatedd.setText(UtilsNavigationEvents.getDayForDisplayByIndex(getActivity(), Utils.getCurrentTimeInMillis(), index));
                tvDateEEEE.setText(UtilsNavigationEvents.getDayOfWeekForDisplayByIndex(getActivity(), Utils.getCurrentTimeInMillis(), index));
                tvDateMMMM.setText(UtilsNavigationEvents.getMonthForDisplayByIndex(getActivity(), Utils.getCurrentTimeInMillis(), index));
            } else {
                tvDatedd.setVisibility(View.GONE);
                tvDateEEEE.setText(UtilsNavigationEvents.getLimitsOfweekForDisplayDateDay(Utils.getCurrentTimeInMillis(), index));
                tvDateMMMM.setText(UtilsNavigationEvents.getLimitsOfweekForDisplayMonths(Utils.getCurrentTimeInMillis(), index));
            }
        }

    }


    /**
     * Stores the map and installs the marker click handler; it must run before fillMap, which uses
     * mMap.
     */
    private void initMap(GoogleMap googleMap) {

        mMap = googleMap;

        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(false);

        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                // On the first tap the panel appears and the camera zooms out one level, e.g. from
                // 14 to 13; later taps only swap the panel's content.
                if (infoView.getVisibility() != View.VISIBLE) {
                    infoView.setVisibility(View.VISIBLE);

                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mMap.getCameraPosition().target,
                            mMap.getCameraPosition().zoom - 1.0f));
                }


                // Starts from a bare EventFull that carries only the id, then copies the fields of
                // the matching filtered event; if none matches, the panel is filled from the id
                // alone.
                String idEvent = correspondenceMarkersAndEvents.get(marker.getId());
                eventViewing = new EventFull();
                eventViewing.id = idEvent;
                for (Event event : filteredEvents) {
                    if (event.id.equals(idEvent)) {
                        eventViewing.initWithEvent(event);
                        break;
                    }
                }

                viewHolderInfoView.fillWithEvent(getActivity(), eventViewing);

                // Returning true consumes the tap, so the map's default info window and camera
                // centring are skipped.
                return true;
            }
        });
    }


    /**
     * Calculate the map points and add it to the map
     */
    public void fillMap() {

        // Old markers go first; putPointsInMap then rebuilds the marker-to-event table from empty.
        mMap.clear();

        CameraUpdate camUpd1 = putPointsInMap();

        // A null update means no events, or no bounds could be built, and the camera stays where
        // it is.
        if (camUpd1 != null) {
            mMap.animateCamera(camUpd1);
        }

    }

    /**
     * Adds a marker for each filtered event that has coordinates, gathers their positions into
     * bounds and returns a camera update that fits them; it also arms a one-shot camera listener
     * that moves to the same update. When there are no events it shows a toast and returns null.
     */
    public CameraUpdate putPointsInMap() {

        correspondenceMarkersAndEvents.clear();

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        CameraUpdate update;

        if (filteredEvents != null && !filteredEvents.isEmpty()) {

            int len = filteredEvents.size();
            for (int i = 0; i < len; i++) {

                Event event = filteredEvents.get(i);

                // A 0.0 latitude or longitude counts as no position and gets no marker or bounds
                // entry, so an event exactly on the equator or the prime meridian is skipped too.
                if (event.latitude != 0.0 && event.longitude != 0.0) {
                    LatLng mPosition = new LatLng(event.latitude, event.longitude);
                    Marker m = mMap.addMarker(new MarkerOptions()
                            .position(mPosition)
                            .title(event.title)
                            .icon((BitmapDescriptorFactory.fromResource(Utils.getCategoryResourceMarker(getActivity(), event.category)))));
                    builder.include(mPosition);
                    // Keyed by the map's marker id, which the click handler looks up to find the
                    // event.
                    correspondenceMarkersAndEvents.put(m.getId(), event.id);
                }
            }


            int widthViewMap = mFragmentMap.getView().getWidth();
            int heightViewMap = mFragmentMap.getView().getHeight();

            if (widthViewMap < 90 || heightViewMap < 90) {
                //Map view not laid out yet: fall back to the screen size minus the action bar
                TypedArray styledAttributes = getActivity().getTheme().obtainStyledAttributes(new int[]{R.attr.actionBarSize});
                // Action bar height in pixels, e.g. on a 1920 px tall screen with a 168 px bar the
                // map height becomes 1752 px.
                int mActionBarSize = (int) styledAttributes.getDimension(0, 0);
                styledAttributes.recycle();
                widthViewMap = Utils.getPixelWidthScreen(getActivity());
                heightViewMap = Utils.getPixelHeightScreen(getActivity()) - mActionBarSize;
            }

            try {
                // build throws IllegalStateException when no point was included, i.e. when every
                // event lacked coordinates, which leads to the catch.
                final LatLngBounds bounds = builder.build();
                // 45 px of padding keeps markers at the edges off the map border.
                update = CameraUpdateFactory.newLatLngBounds(bounds, widthViewMap, heightViewMap, 45);
                final CameraUpdate camUpd1 = update;
                // Fires on the next camera change only: it moves to the same bounds, then removes
                // itself.
                mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        mMap.moveCamera(camUpd1);
                        mMap.setOnCameraChangeListener(null);
                    }
                });

            } catch (Exception e) {
                //Retry with the screen size and a smaller padding
                try {
                    // Uses the full screen width, the screen height less 40 px and 30 px of
                    // padding; if bounds still cannot be built, null is returned.
                    final LatLngBounds bounds = builder.build();
                    update = CameraUpdateFactory.newLatLngBounds(bounds, Utils.getPixelWidthScreen(getActivity()),
                            Utils.getPixelHeightScreen(getActivity()) - 40, 30);
                    final CameraUpdate camUpd1 = update;
                    mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                        @Override
                        public void onCameraChange(CameraPosition cameraPosition) {
                            mMap.moveCamera(camUpd1);
                            mMap.setOnCameraChangeListener(null);
                        }
                    });
                } catch (Exception e1) {
                    update = null;
                }
            }
        } else {
            Toast.makeText(getActivity(), R.string.no_events_to_show, Toast.LENGTH_LONG).show();
            update = null;
        }
        return update;
    }


    @Override
    protected void refresh() {
        // showProgressDialog and getData are inherited; finishRefresh closes the dialog opened
        // here.
        showProgressDialog(R.string.dialog_loading_events);
        getData();
    }

    @Override
    protected void updateEvents() {
        // Redraws the markers from filteredEvents; this relies on mMap already being set.
        fillMap();
    }

    @Override
    protected void finishRefresh() {
        dismissProgressDialog();
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // initMap must come before fillMap, since fillMap uses mMap without a null check.
        initMap(googleMap);
        fillMap();
    }

    @Override
    public void onLocationUpdated(Location location) {}
}
