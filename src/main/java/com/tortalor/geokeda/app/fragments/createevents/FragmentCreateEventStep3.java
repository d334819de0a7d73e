/*
 * The third step of creating or editing an event, where the user picks the event's location on a
 * map. Typing in the search box fetches Places autocomplete predictions, either at once or after a
 * 700 ms pause. Choosing a prediction or pressing search runs a forward geocode. Dragging the
 * marker or long-pressing the map runs a reverse geocode. Every geocode ends in setAddress, which
 * writes place, latitude and longitude into the shared mDomain.eventAux and uses
 * blockRequestLocaltion to decide which widgets to refresh. The Next menu item opens step 4 only
 * once checkForm accepts that location.
 */
package com.tortalor.geokeda.app.fragments.createevents;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.app.activities.ActivityCreateEventStep4;
import com.tortalor.geokeda.app.adapters.PlacesAutoCompleteAdapter;
import com.tortalor.geokeda.app.dialogs.AlertOKDialogFragment;
import com.tortalor.geokeda.app.fragments.generic.FragmentGeocoder;
import com.tortalor.geokeda.app.managers.ManagerLocation;
import com.tortalor.geokeda.common.Utils;
import com.tortalor.geokeda.content.model.AddressMin;
import com.tortalor.geokeda.content.model.EventFull;
import com.tortalor.geokeda.content.model.FileToUpload;
import com.tortalor.geokeda.content.model.PlaceAutocomplete;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import z.lib.roboto.widget.RobotoAutoCompleteTextView;

public class FragmentCreateEventStep3 extends FragmentGeocoder implements
        OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Tells setAddress what started the running geocode: 1 is a text search or prediction pick, 2
     * is a marker drag, 3 is a map long press. Each task's onPostExecute sets it back to 0. It is
     * kept across recreation through the saved-state bundle.
     */
    int blockRequestLocaltion;
    boolean touchLongPressing;
    GoogleMap mMap;
    /**
     * Created lazily in the onPreExecute of either geocoder task and then shared by both.
     */
    Geocoder geoCoder;
    SupportMapFragment mFragmentMap;
    /**
     * The single event marker. setMarkerSpot adds it the first time and only moves it afterwards.
     */
    Marker markerEvent;
    TextView textViewHelp;
    View buttonSearch;
    /**
     * Comes from the intent extras or the saved state. It chooses the action bar title and the
     * starting camera, and it is passed on to step 4.
     */
    boolean editingEvent;
    private RobotoAutoCompleteTextView mAutocompleteView;

    private PlacesAutoCompleteAdapter mAdapterPredictions;
    protected GoogleApiClient mGoogleApiClient;

    private Handler handlerSync;
    private Runnable runnableSync;
    /**
     * Debounce delay in milliseconds before predictions are requested for short edits in the
     * search box.
     */
    private static final long TIME_PERIOD_API = 700;
    /**
     * Set by finishSync so that an already-posted runnableSync does nothing if it still runs.
     */
    private boolean mCancelSync;
    private List<Address> mPredictions;

    // ******************************************************************************************
    // LIFECYCLE
    // ******************************************************************************************

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_next, menu);
    }

    /**
     * When Next is chosen the event is consumed even if checkForm fails; in that case checkForm
     * has already shown an alert instead of moving on.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.menuNext:
                if (checkForm()) {
                    startActivity(new Intent(getActivity(), ActivityCreateEventStep4.class).putExtra(
                            "editingEvent", editingEvent));
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDomain.getTracker().sendVisitScreen(getActivity(), mDomain.getProvince(getActivity()),
                "Crear evento III");

        // The client is only built here. onStart connects it and onStop disconnects it, and
        // TaskGetPredictions queries Places only while it reports connected.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(Places.GEO_DATA_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.f_create_event_step3, container, false);
        // read arguments
        readArguments(savedInstanceState);

        // A null eventAux means the shared domain lost the event, for example after the process
        // was recreated. It is rebuilt from the keys written in onSaveInstanceState.
        if (mDomain.eventAux == null) {
            // restore the event from the saved state
            if (savedInstanceState != null) {
                mDomain.eventAux = (EventFull) savedInstanceState.getParcelable("event_domain");
                SparseArray<FileToUpload> photos = savedInstanceState.getSparseParcelableArray("event_photos");
                // Restores the pending photo uploads together with the event so that later steps
                // still see them.
                mDomain.setListOfFilesToUpload(photos);

            } else {
                // finish() does not stop this method, so it returns here before the code below
                // reads mDomain.eventAux.
                getActivity().finish();
                return view;
            }

        }

        // set title
        if (!editingEvent) {
            ((ActionBarActivity) getActivity()).getSupportActionBar()
                    .setTitle(getResources().getString(R.string.title_create_event));
            ((ActionBarActivity) getActivity()).getSupportActionBar().setSubtitle(null);

        } else {
            ((ActionBarActivity) getActivity()).getSupportActionBar()
                    .setTitle(getResources().getString(R.string.title_edit_event));
            ((ActionBarActivity) getActivity()).getSupportActionBar()
                    .setSubtitle(mDomain.eventAux.title);
        }

        textViewHelp = (TextView) view.findViewById(R.id.textViewHelp);
        mAutocompleteView = (RobotoAutoCompleteTextView) view.findViewById(R.id.editTextSearch);
        buttonSearch = view.findViewById(R.id.buttonSearch);

        //init fragment components
        prepareView();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in readArguments and in onCreateView.
        outState.putBoolean("editingEvent", editingEvent);
        outState.putInt("blockRequestLocaltion", blockRequestLocaltion);
        outState.putParcelable("event_domain", mDomain.eventAux);
        outState.putSparseParcelableArray("event_photos", mDomain.getListOfFilesToUpload());
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mGoogleApiClient != null) {
            // Paired with disconnect in onStop, so predictions only work while the fragment is
            // started.
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Removes any pending debounced runnable so it cannot read the autocomplete view after the
        // fragment is destroyed.
        finishSync();
        super.onDestroy();
    }

    // *************************************************************************
    // INIT METHODS
    // *************************************************************************

    /**
     * Preparate core view
     */
    void prepareView() {

        // An event counts as located when place is non-null and the coordinates are not both zero.
        // checkForm uses the same test. For example, a place of "Main St" at 0,0 still shows the
        // no-address help.
        if (mDomain.eventAux.place != null
                && !(mDomain.eventAux.longitude == 0 && mDomain.eventAux.latitude == 0)) {
            textViewHelp.setText(Html.fromHtml(getResources().getString(R.string.create_event_step_3_help_one_address_found,
                    mDomain.eventAux.place)));
        } else {
            textViewHelp.setText(Html.fromHtml(getResources().getString(R.string.create_event_step_3_help_no_address)));
        }

        buttonSearch.setClickable(true);
        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty box is ignored. Setting 1 makes setAddress move the marker and zoom the
                // camera to level 17 on the result.
                if ((mAutocompleteView.getText().toString()).length() != 0) {
                    blockRequestLocaltion = 1;
                    ForwardGeocoderTask fdgt = new ForwardGeocoderTask();
                    fdgt.execute(mAutocompleteView.getText().toString());

                }
            }
        });


        // The map is added as a child fragment. getMapAsync later calls onMapReady, then initMap,
        // so mMap stays null until that callback has run.
        GoogleMapOptions options = new GoogleMapOptions();
        options.mapToolbarEnabled(false);
        mFragmentMap = SupportMapFragment.newInstance(options);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(R.id.mainmapMapx, mFragmentMap);
        ft.commit();
        mFragmentMap.getMapAsync(this);

        mAdapterPredictions = new PlacesAutoCompleteAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item);
        mAutocompleteView.setAdapter(mAdapterPredictions);

        mAutocompleteView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final PlaceAutocomplete item = mAdapterPredictions.getItem(position);
                final String placeId = String.valueOf(item.placeId);
                // The prediction's display text replaces the box contents and is then geocoded by
                // name; the place ID is not used for the lookup.
                mAutocompleteView.setText(item.toString());

                // Same origin code as the search button, so the marker and camera follow the
                // picked prediction.
                blockRequestLocaltion = 1;
                ForwardGeocoderTask fdgt = new ForwardGeocoderTask();
                fdgt.execute(mAutocompleteView.getText().toString());

            }
        });

        mAutocompleteView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters just inserted. More than 2 at once, such as a
                // paste or a programmatic setText, queries immediately. A cleared box empties the
                // list. Any other edit restarts the 700 ms timer, so typing "abc" key by key sends
                // one request 700 ms after the last key.
                if (count > 2) {
                    finishSync();
                    getPredictions(mAutocompleteView.getText().toString());
                } else if (s.length() == 0) {
                    finishSync();
                    mAdapterPredictions.clear();
                    mAdapterPredictions.notifyDataSetChanged();
                } else {
                    finishSync();
                    startSync();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * Read aguments passed to the the fragment
     */
    protected void readArguments(Bundle savedInstanceState) {
        // With no saved state, the intent extras are passed back into this same method as a
        // non-null bundle, so the else branch reads editingEvent and blockRequestLocaltion from
        // those extras.
        if (savedInstanceState == null) {
            if (getActivity().getIntent().getExtras() != null) {
                readArguments(getActivity().getIntent().getExtras());
            } else {
                editingEvent = false;
            }
        } else {
            editingEvent = savedInstanceState.getBoolean("editingEvent");
            blockRequestLocaltion = savedInstanceState.getInt("blockRequestLocaltion");
        }
    }

    // *************************************************************************
    // PUBLIC METHODS
    // *************************************************************************

    /**
     * Check is it is ale to go to next step.
     */
    boolean checkForm() {
        // Hides the keyboard first so the alert is not covered. It passes only when a place and
        // non-zero coordinates have already been stored by setAddress or an earlier step.
        boolean result = false;
        Utils.hideSoftKeyboard(getActivity());
        if (mDomain.eventAux.place != null
                && !(mDomain.eventAux.longitude == 0 && mDomain.eventAux.latitude == 0)) {
            result = true;
        } else {
            AlertOKDialogFragment alert = AlertOKDialogFragment.newInstance(0, R.string.create_event_step_3_help_no_address);
            alert.show(getActivity().getSupportFragmentManager(), "0");
        }
        return result;
    }

    /**
     * A null address comes from a failed or empty geocode. It clears the event's place and sets
     * the coordinates to 0,0, so checkForm will block Next until another lookup succeeds.
     */
    protected void setAddress(AddressMin address) {
        if (address == null) {
            textViewHelp.setText(Html.fromHtml(getResources().getString(R.string.create_event_step_3_help_no_address_found)));
            mDomain.eventAux.place = null;
            mDomain.eventAux.latitude = 0;
            mDomain.eventAux.longitude = 0;

        } else {
            textViewHelp.setText(Html.fromHtml(getResources().getString(R.string.create_event_step_3_help_one_address_found,
                    address.direccion)));

            mDomain.eventAux.place = address.direccion;
            mDomain.eventAux.latitude = address.latitud;
            mDomain.eventAux.longitude = address.longitud;

            // For 1, the marker and camera move to the found coordinates. For 2, the user has
            // already placed the marker, so only the text is filled. For 3, the marker snaps to
            // the geocoded point, which may differ from the pressed point, and the text is filled.
            // Setting the text fires the TextWatcher, which requests predictions for the new
            // address.
            if (blockRequestLocaltion == 1) {
                LatLng positionPlace = new LatLng(mDomain.eventAux.latitude, mDomain.eventAux.longitude);
                setMarkerSpot(positionPlace);
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(positionPlace, 17));
            } else if (blockRequestLocaltion == 2) {
                mAutocompleteView.setText(mDomain.eventAux.place);
            } else if (blockRequestLocaltion == 3) {
                LatLng positionPlace = new LatLng(mDomain.eventAux.latitude, mDomain.eventAux.longitude);
                setMarkerSpot(positionPlace);
                mAutocompleteView.setText(mDomain.eventAux.place);
            }
        }
    }

    // *************************************************************************
    // HELPERS
    // *************************************************************************

    /**
     * Prepare the Google Map
     */
    private void initMap(GoogleMap googleMap) {
        mMap = googleMap;
        // Shows the device-location layer on the map and hides the zoom buttons.
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(false);

        mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {

            @Override
            public void onMarkerDragStart(Marker marker) {

            }

            @Override
            public void onMarkerDragEnd(final Marker marker) {
                // Marks the geocode as coming from a drag so setAddress only updates the text box,
                // leaving the marker where it was dropped.
                blockRequestLocaltion = 2;
                ReverseGeocoderTask rgt = new ReverseGeocoderTask();
                rgt.execute(marker.getPosition().latitude, marker.getPosition().longitude);

            }

            @Override
            public void onMarkerDrag(Marker marker) {

            }
        });

        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {

            @Override
            public void onMapLongClick(LatLng point) {
                // A long press does not move the marker directly. setAddress places it at the
                // reverse-geocoded coordinates once the lookup finishes.
                blockRequestLocaltion = 3;
                ReverseGeocoderTask rgt = new ReverseGeocoderTask();
                rgt.execute(point.latitude, point.longitude);
            }
        });

        LatLng latLng;
        // When editing, the camera opens on the event's stored coordinates at zoom 17. Otherwise
        // it opens on the province's city at zoom 15, or on 0,0 at zoom 5 if no city location is
        // known. The marker is placed there without a geocode, so eventAux is unchanged until the
        // user acts.
        if (editingEvent) {
            latLng = new LatLng(mDomain.eventAux.latitude, mDomain.eventAux.longitude);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));

        } else {
            latLng = ManagerLocation.getLocationOfCity(mDomain.getProvince(getActivity()).name);
            if (latLng != null) {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));

            } else {
                latLng = new LatLng(0, 0);
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, (float) 5));
            }
        }
        setMarkerSpot(latLng);
    }

    /**
     * Put a new marker to the map.
     */
    void setMarkerSpot(LatLng latLng) {
        // The icon comes from the event's category. A resource id of 0 means none was found, and
        // the generic create marker is used instead.
        if (markerEvent == null) {
            int res =
                    Utils.getCategoryResourceMarker(getActivity(), mDomain.eventAux.category);
            if (res == 0) {
                res = R.drawable.marker_create;
            }
            markerEvent =
                    mMap.addMarker(new MarkerOptions().position(latLng)
                            .draggable(true)
                            .icon(BitmapDescriptorFactory.fromResource(res)));

        } else {
            markerEvent.setPosition(latLng);
        }
    }

    private void updateAdapterAutocomplete(ArrayList<PlaceAutocomplete> mResultList) {
        // A non-empty list replaces the adapter data. A null or empty list only signals that the
        // dropdown is invalid and leaves the data alone.
        if (mAdapterPredictions != null && mResultList != null && mResultList.size() > 0) {
            mAdapterPredictions.setData(mResultList);
            mAdapterPredictions.notifyDataSetChanged();

        } else if (mAdapterPredictions != null) {
            mAdapterPredictions.notifyDataSetInvalidated();
        }
    }

    private void getPredictions(String constraint) {
        // Skipped when the fragment is detached, since the activity is needed for the province
        // bounds.
        if (getActivity() != null && mGoogleApiClient != null) {
            // 1007: geocode results only
            List<Integer> filterTypes = new ArrayList<>();
            filterTypes.add(1007);

            AutocompleteFilter filter = new AutocompleteFilter.Builder()
                    .setTypeFilter(1007)
                    .build();

            // Predictions are limited to the bounds of the current province. The task runs off the
            // main thread and delivers its results through updateAdapterAutocomplete.
            TaskGetPredictions taksGetPredictions = new TaskGetPredictions(getActivity(),
                    mGoogleApiClient,
                    ManagerLocation.getBoundsOfProvince(mDomain.getProvince(getActivity())), filter, constraint);
            taksGetPredictions.execute();
        }
    }

    /**
     * Built lazily on the first startSync. The Handler binds to the calling thread, which is the
     * UI thread from the TextWatcher.
     */
    private void initSync() {
        handlerSync = new Handler();
        runnableSync = new Runnable() {
            @Override
            public void run() {
                // The cancel flag and the text are checked again at run time, because the box may
                // have changed during the 700 ms delay.
                if (!mCancelSync && Utils.checkText(mAutocompleteView)) {
                    getPredictions(mAutocompleteView.getText().toString());
                }
            }
        };
    }

    public void startSync() {
        if (handlerSync == null || runnableSync == null) {
            initSync();
        }
        mCancelSync = false;
        // mCancelSync is cleared before posting so the new runnable is allowed to run. Callers run
        // finishSync first so only one delayed request is pending at a time.
        handlerSync.postDelayed(runnableSync, TIME_PERIOD_API);
    }

    public void finishSync() {
        if (handlerSync != null && runnableSync != null) {
            mCancelSync = true;
            handlerSync.removeCallbacks(runnableSync);
        }
    }

    // *************************************************************************
    // CLASSES
    // *************************************************************************

    /**
     * Background Async Task to get prediction results by a Google places API call.
     */
    class TaskGetPredictions extends AsyncTask<Void, Void, Void> {

        private ArrayList<PlaceAutocomplete> mResults;
        private GoogleApiClient mGoogleApiClient;
        private LatLngBounds mBounds;
        private AutocompleteFilter mPlaceFilter;

        private Context mContext;
        private String mConstraint;

        TaskGetPredictions(Context context, GoogleApiClient googleApiClient,
                           LatLngBounds bounds, AutocompleteFilter filter, String constraint) {
            mContext = context;
            mResults = new ArrayList<>();
            mGoogleApiClient = googleApiClient;
            mBounds = bounds;
            mPlaceFilter = filter;
            mConstraint = constraint;
        }

        @Override
        protected Void doInBackground(Void... p1) {

            // If the client is not connected, mResults stays empty and onPostExecute invalidates
            // the dropdown. await blocks this background thread for up to 60 seconds.
            if (mGoogleApiClient.isConnected() && mContext != null && mConstraint != null) {
                PendingResult<AutocompletePredictionBuffer> results =
                        Places.GeoDataApi.getAutocompletePredictions(mGoogleApiClient, mConstraint, mBounds, mPlaceFilter);

                AutocompletePredictionBuffer autocompletePredictions =
                        results.await(60, TimeUnit.SECONDS);

                final com.google.android.gms.common.api.Status status = autocompletePredictions.getStatus();
                if (!status.isSuccess()) {
                    // The buffer is released on both the failure path and the success path.
                    autocompletePredictions.release();

                } else {
                    Iterator<AutocompletePrediction> iterator = autocompletePredictions.iterator();
                    ArrayList<PlaceAutocomplete> resultList = new ArrayList<>(autocompletePredictions.getCount());

                    while (iterator.hasNext()) {
                        AutocompletePrediction prediction = iterator.next();
                        // Results collect in mResults, which onPostExecute hands to the adapter on
                        // the UI thread.
                        mResults.add(new PlaceAutocomplete(prediction.getPlaceId(),
                                prediction.getFullText(null)));
                    }

                    // Buffer release
                    autocompletePredictions.release();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (mResults != null) {
                updateAdapterAutocomplete(mResults);
            }
        }

    }

    class ReverseGeocoderTask extends AsyncTask<Double, Integer, AddressMin> {

        /**
         * Reset in onPreExecute. It stays null when the geocoder throws IOException or finds
         * nothing, which makes setAddress clear the location.
         */
        AddressMin direccionSeleccionada;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            direccionSeleccionada = null;

            if (geoCoder == null) {
                // Uses the application context so the geocoder held in the fragment field is not
                // tied to the activity.
                geoCoder = new Geocoder(getActivity().getApplicationContext());
            }

            // Blocks the screen with a progress dialog that dismissProgressVoidDialog closes in
            // onPostExecute.
            showProgressVoidDialog(getResources().getString(R.string.dialog_searching_address),
                    false);
        }

        @Override
        protected AddressMin doInBackground(Double... params) {
            try {
                // params[0] is the latitude and params[1] the longitude, as passed by the drag and
                // long-press listeners. At most one address is requested.
                List<Address> addresses = geoCoder.getFromLocation(params[0], params[1], 1);
                if (addresses != null && !addresses.isEmpty()) {
                    direccionSeleccionada = new AddressMin(addresses.get(0));
                }
            } catch (IOException e) {
            }
            return direccionSeleccionada;
        }

        @Override
        protected void onPostExecute(AddressMin result) {
            super.onPostExecute(result);
            setAddress(result);
            // Reset only after setAddress has read the origin code, so the next listener starts
            // from 0.
            blockRequestLocaltion = 0;
            dismissProgressVoidDialog();
        }

    }

    class ForwardGeocoderTask extends AsyncTask<String, Integer, AddressMin> {

        AddressMin direccionSeleccionada;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            direccionSeleccionada = null;
            if (geoCoder == null) {
                geoCoder = new Geocoder(getActivity().getApplicationContext());
            }

            showProgressVoidDialog(getResources().getString(R.string.dialog_searching_address),
                    false);
        }

        @Override
        protected AddressMin doInBackground(String... params) {
            try {
                // params[0] is the search text. Only the first matching address is used.
                List<Address> addresses = geoCoder.getFromLocationName(params[0], 1);
                if (addresses != null && !addresses.isEmpty()) {
                    direccionSeleccionada = new AddressMin(addresses.get(0));
                }
            } catch (IOException e) {
            }
            return direccionSeleccionada;
        }

        @Override
        protected void onPostExecute(AddressMin result) {
            super.onPostExecute(result);
            setAddress(result);
            // Same ordering as in the reverse task: the origin code is cleared after setAddress
            // has used it.
            blockRequestLocaltion = 0;
            dismissProgressVoidDialog();
        }
    }

    /**
     * Connection state is not tracked here; TaskGetPredictions checks isConnected before each
     * query.
     */
    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Listeners, the starting camera and the initial marker all need the map, so they are set
        // up only once this callback arrives.
        initMap(googleMap);
    }
}
