/* Stand-in for Google Maps Android API (com.google.android.gms.maps.model): a marker placed on a GoogleMap, keeping its options, position and visibility. */
package com.google.android.gms.maps.model;

public final class Marker {

    private final String id;
    private final MarkerOptions options;
    private LatLng position;
    private boolean visible;

    /** Made by GoogleMap.addMarker. */
    public Marker(String id, MarkerOptions options) {
        this.id = id;
        this.options = options;
        this.position = options.position;
        this.visible = options.visible;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        // A null position is stored here; the library throws IllegalArgumentException for it.
        this.position = position;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public BitmapDescriptor getIcon() {
        return options.icon;
    }

    public boolean isDraggable() {
        return options.draggable;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
