/*
 * A Robolectric shadow that replaces Geocoder with three fixed places in Granada. A name search
 * lowercases the query and each "<name>, Granada" string and keeps rows whose text contains the
 * query, up to max. A reverse search always returns exactly one address, the place nearest to the
 * given point. Both searches build their results through address(), so the two directions give
 * identical Address objects for the same place.
 */
package com.tortalor.geokeda.createevents;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoder for the create-event tests: a small gazetteer of places in Granada; a name
 * search returns the places whose name contains the text, a reverse search the nearest place.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {

    /**
     * Each row is name, latitude, longitude in that order, and dist() and address() cast positions
     * 1 and 2 to Double, so new rows must keep that order and type.
     */
    private static final Object[][] PLACES = {
            {"Plaza Nueva", 37.17663, -3.59639},
            {"Paseo de los Tristes", 37.17837, -3.59223},
            {"Parque Federico García Lorca", 37.16781, -3.61232},
    };

    @Implementation
    protected static boolean isPresent() {
        // Returning true tells code that checks Geocoder.isPresent() that geocoding is available.
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int max) {
        List<Address> out = new ArrayList<>();
        // A row is added only while the list holds fewer than max entries, so max 0 gives an empty
        // list. For example, "granada" matches all three rows, and with max 2 only Plaza Nueva and
        // Paseo de los Tristes come back.
        for (Object[] p : PLACES)
            if (out.size() < max && (p[0] + ", Granada").toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT)))
                out.add(address(p));
        return out;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int max, double lowLat, double lowLng, double upLat, double upLng) {
        // The bounding box is ignored, so bounded and unbounded searches give the same result.
        return getFromLocationName(name, max);
    }

    @Implementation
    protected List<Address> getFromLocation(double lat, double lng, int max) {
        // The scan starts from the first row and replaces it only on a strictly smaller distance,
        // so ties keep the earlier row. The max argument is never used here.
        Object[] best = PLACES[0];
        for (Object[] p : PLACES)
            if (dist(p, lat, lng) < dist(best, lat, lng))
                best = p;
        List<Address> out = new ArrayList<>();
        out.add(address(best));
        return out;
    }

    private static double dist(Object[] p, double lat, double lng) {
        // This is plain distance in degrees, not metres, and it is only used to rank places. For
        // (37.17, -3.59) it gives about 0.0092 for Plaza Nueva, 0.0087 for Paseo de los Tristes
        // and 0.022 for the park, so the Paseo wins.
        return Math.hypot((Double) p[1] - lat, (Double) p[2] - lng);
    }

    private static Address address(Object[] p) {
        Address a = new Address(Locale.getDefault());
        // The address line carries the same ", Granada" suffix that the name search matches
        // against.
        a.setAddressLine(0, p[0] + ", Granada");
        a.setFeatureName((String) p[0]);
        a.setThoroughfare((String) p[0]);
        a.setLocality("Granada");
        a.setLatitude((Double) p[1]);
        a.setLongitude((Double) p[2]);
        return a;
    }
}
