/*
 * Shows a list of map points as markers on a map that is embedded as a child fragment, and frames
 * the camera so that every marker fits. newInstance stores the points, and onCreateView adds a
 * SupportMapFragment and asks for the map asynchronously. onMapReady then sets up the map and
 * calls fillMap, which clears old markers, adds new ones through putPointsInMap and animates to
 * the bounds it computed. A single location fix is started in onStart and stopped in onStop, but
 * the location it delivers is ignored.
 */
package com.tortalor.geokeda.app.fragments.generic;

import android.content.res.TypedArray;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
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
import com.google.android.gms.maps.model.MarkerOptions;
import com.tortalor.geokeda.R;
import com.tortalor.geokeda.common.Utils;
import com.tortalor.geokeda.content.model.MapPoint;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.util.List;

public class FragmentMapsForPoints extends FragmentRequestClient implements OnMapReadyCallback, OnLocationUpdatedListener {

    private SupportMapFragment mFragmentMap;
    private GoogleMap mMap;

    /**
     * Set only through newInstance and never written to a Bundle, so a fragment the system
     * recreates with the no-argument constructor has null here, and putPointsInMap then shows the
     * no-events toast.
     */
    private List<MapPoint> mMapPoints;

    /* Inicializar el fragment */
    public static FragmentMapsForPoints newInstance(final List<MapPoint> mapPoints) {
        FragmentMapsForPoints f = new FragmentMapsForPoints();
        // Keeps the caller's list by reference, so changes the caller makes later show up on the
        // next fillMap call.
        f.mMapPoints = mapPoints;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is changed only when the host is an ActionBarActivity that has an action bar;
        // any other host keeps its current title.
        if (getActivity() instanceof ActionBarActivity && ((ActionBarActivity) getActivity()).getSupportActionBar() != null) {
            ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.Map);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.f_map, container, false);
        inflateView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // oneFix asks for a single update, which goes to onLocationUpdated; onStop stops the
        // request, so no fix arrives after the fragment has stopped.
        SmartLocation.with(getActivity()).location().oneFix().start(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        SmartLocation.with(getActivity()).location().stop();
    }

    private void inflateView(View view) {
        GoogleMapOptions options = new GoogleMapOptions();
        options.mapToolbarEnabled(true);

        // The map fragment goes into the mainmapMapx container of the layout just inflated, and
        // getMapAsync calls onMapReady later, so mMap stays null until then and fillMap must not
        // run before it.
        mFragmentMap = SupportMapFragment.newInstance(options);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(R.id.mainmapMapx, mFragmentMap);
        ft.commit();
        mFragmentMap.getMapAsync(this);
    }

    private void initMap(GoogleMap googleMap) {
        mMap = googleMap;
        // The Maps API throws SecurityException here if location permission has not been granted.
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(false);
    }

    public void fillMap() {
        // Clearing first means that calling fillMap again replaces the markers instead of adding a
        // second copy of each.
        mMap.clear();
        CameraUpdate cameraUpdate = putPointsInMap();
        // A null update means there were no points or both bounds attempts failed, and in that
        // case the camera stays where it is.
        if (cameraUpdate != null)
            mMap.animateCamera(cameraUpdate);
    }

    /**
     * Returns null when the list is null or empty (after a toast) or when no camera update can be
     * built, and otherwise returns bounds covering every point that was drawn.
     */
    public CameraUpdate putPointsInMap() {
        CameraUpdate cameraUpdate = null;
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        if (mMapPoints != null && !mMapPoints.isEmpty()) {
            int len = mMapPoints.size();
            for (int i = 0; i < len; i++) {
                MapPoint point = mMapPoints.get(i);
                // A point with lat or lng exactly 0 is skipped, so lat 40.4 with lng 0 is dropped;
                // if every point is skipped, bounds.build() throws in both branches below and the
                // method returns null.
                if (point.lat != 0 && point.lng != 0) {
                    LatLng latLng = new LatLng(point.lat, point.lng);
                    mMap.addMarker(new MarkerOptions().position(latLng).title(point.titulo).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_create)));
                    bounds.include(latLng);
                }
            }
            int width = 0, height = 0;
            try {
                width = mFragmentMap.getView().getWidth();
                height = mFragmentMap.getView().getHeight();
                // Before layout the map view can report 0 by 0, so any side under 90 px falls back
                // to the screen width and the screen height minus the action bar height; if
                // getView() is still null, the exception sends control to the catch branch.
                if (width < 90 || height < 90) {
                    TypedArray styledAttributes = getActivity().getTheme().obtainStyledAttributes(new int[]{R.attr.actionBarSize});
                    int mActionBarSize = (int) styledAttributes.getDimension(0, 0);
                    styledAttributes.recycle();
                    width = Utils.getPixelWidthScreen(getActivity());
                    height = Utils.getPixelHeightScreen(getActivity()) - mActionBarSize;
                }
                // 45 px of padding is kept between the outermost markers and the map edge.
                cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds.build(), width, height, 45);
                final CameraUpdate cameraUpdate2 = cameraUpdate;
                // The bounds are applied again on the first camera change and the listener then
                // removes itself, so the framing is redone once the map has a real size; fillMap
                // also animates to the same update.
                mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition arg0) {
                        mMap.moveCamera(cameraUpdate2);
                        mMap.setOnCameraChangeListener(null);
                    }
                });
            } catch (Exception e) {
                try {
                    // The fallback sizes the bounds to the screen minus 40 px with 30 px of
                    // padding, and if this throws as well, the method returns null.
                    cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds.build(), Utils.getPixelWidthScreen(getActivity()), Utils.getPixelHeightScreen(getActivity()) - 40,
                            30);
                    final CameraUpdate cameraUpdate2 = cameraUpdate;
                    mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                        @Override
                        public void onCameraChange(CameraPosition arg0) {
                            mMap.moveCamera(cameraUpdate2);
                            mMap.setOnCameraChangeListener(null);
                        }
                    });
                } catch (Exception e2) {
                    cameraUpdate = null;
                }
            }
        } else {
            // An empty list draws no markers, and the user is told there is nothing to show.
            Toast.makeText(getActivity(), R.string.no_events_to_show, Toast.LENGTH_LONG).show();
        }
        return cameraUpdate;
    }


    @Override
    public void onLocationUpdated(Location location) {
        // NO location update
    }

    /**
     * Runs once the map is available, and is the only place here where mMap is set and the markers
     * are drawn.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        initMap(googleMap);
        fillMap();
    }
}
