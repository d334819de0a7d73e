/* Stand-in for Google Maps Android API (com.google.android.gms.maps): a map controller that draws nothing but keeps its markers, camera and listeners; tests fire touches through clickMarker/longClickMap/dragMarker. */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private int nextMarkerId;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), CameraUpdateFactory.MIN_ZOOM);
    private boolean myLocationEnabled;

    private OnMarkerClickListener onMarkerClickListener;
    private OnCameraChangeListener onCameraChangeListener;
    private OnMarkerDragListener onMarkerDragListener;
    private OnMapLongClickListener onMapLongClickListener;

    GoogleMap() {
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only stored here; the library draws the my-location layer and throws SecurityException
        // without location permission.
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        onMarkerDragListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.apply(cameraPosition);
        postCameraChange(null);
    }

    /** Nothing is drawn, so the animation ends at once; listeners hear of it on the main thread. */
    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        cameraPosition = update.apply(cameraPosition);
        postCameraChange(callback);
    }

    private void postCameraChange(final CancelableCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFinish();
                }
                OnCameraChangeListener listener = onCameraChangeListener;
                if (listener != null) {
                    listener.onCameraChange(cameraPosition);
                }
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + (nextMarkerId++), options);
        markers.add(marker);
        return marker;
    }

    /** Removes every marker; removed markers are no longer visible. */
    public void clear() {
        for (Marker marker : markers) {
            marker.setVisible(false);
        }
        markers.clear();
    }

    /** The markers currently on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** A tap on a marker. If no listener consumes it the camera centres on the marker. */
    public boolean clickMarker(Marker marker) {
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
            return true;
        }
        // Only centres the camera; the library's default handling also opens the marker's info
        // window.
        animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), cameraPosition.zoom));
        return false;
    }

    /** A long press on the map at the given point. */
    public void longClickMap(LatLng point) {
        if (onMapLongClickListener != null) {
            onMapLongClickListener.onMapLongClick(point);
        }
    }

    /** Drags a draggable marker to the given point. */
    public void dragMarker(Marker marker, LatLng to) {
        if (!marker.isDraggable()) {
            return;
        }
        if (onMarkerDragListener != null) {
            onMarkerDragListener.onMarkerDragStart(marker);
        }
        marker.setPosition(to);
        if (onMarkerDragListener != null) {
            // onMarkerDrag fires once, at the final position, whereas a real drag reports many
            // intermediate positions.
            onMarkerDragListener.onMarkerDrag(marker);
            onMarkerDragListener.onMarkerDragEnd(marker);
        }
    }
}
