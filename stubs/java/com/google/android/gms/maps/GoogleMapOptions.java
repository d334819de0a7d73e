/* Stand-in for Google Maps Android API (com.google.android.gms.maps): options a SupportMapFragment is created with. */
package com.google.android.gms.maps;

public final class GoogleMapOptions {

    private boolean mapToolbarEnabled = true;
    private boolean liteMode;

    public GoogleMapOptions() {
    }

    public GoogleMapOptions mapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
        return this;
    }

    public GoogleMapOptions liteMode(boolean enabled) {
        liteMode = enabled;
        return this;
    }

    /**
     * These getters return plain booleans here, so an unset option reads as true or false; the
     * library's return Boolean and give null until the option is set.
     */
    public boolean getMapToolbarEnabled() {
        return mapToolbarEnabled;
    }

    public boolean getLiteMode() {
        return liteMode;
    }
}
