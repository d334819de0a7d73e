/* Stand-in for Google Maps Android API (com.google.android.gms.maps): a camera move, worked out from the current camera when a GoogleMap applies it. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

    CameraUpdate() {
    }

    abstract CameraPosition apply(CameraPosition current);
}
