/* Stand-in for the SmartLocation library (io.nlopez.smartlocation): reports whether Android's GPS or network location provider is switched on. */
package io.nlopez.smartlocation.location.utils;

import android.location.LocationManager;

public class LocationState {

    private final LocationManager locationManager;

    public LocationState(LocationManager locationManager) {
        this.locationManager = locationManager;
    }

    public boolean isAnyProviderAvailable() {
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.getAllProviders().contains(provider) && locationManager.isProviderEnabled(provider)) {
                return true;
            }
        }
        return false;
    }
}
