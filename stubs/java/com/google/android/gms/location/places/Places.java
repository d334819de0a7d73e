/* Stand-in for Google Places API for Android (com.google.android.gms.location.places): entry points; predictions come from the device's android.location.Geocoder. */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public final class Places {

    public static final Api GEO_DATA_API = new Api("Places.GEO_DATA_API");

    public static final GeoDataApi GeoDataApi = new GeoDataApi();

    private Places() {
    }
}
