/* Stand-in for Google Maps Android API (com.google.android.gms.maps): receives the GoogleMap once its fragment has a view. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
