/* Stand-in for Google Maps Android API (com.google.android.gms.maps.model): a marker icon, kept as its drawable resource id. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * This getter is not in the library, whose descriptors expose no resource id.
     */
    public int getResourceId() {
        return resourceId;
    }
}
