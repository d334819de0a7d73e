/* Stand-in for Google Maps Android API (com.google.android.gms.maps.model): the settings a marker is added with. */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng position;
    String title;
    String snippet;
    BitmapDescriptor icon;
    boolean draggable;
    boolean visible = true;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        // A null position is accepted here; the library throws IllegalArgumentException for it.
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }
}
