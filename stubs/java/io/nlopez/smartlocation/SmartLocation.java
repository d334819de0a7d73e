/* Stand-in for the SmartLocation library (io.nlopez.smartlocation): a fluent wrapper over Android's LocationManager (last known fix and updates from the gps, network and passive providers). */
package io.nlopez.smartlocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import io.nlopez.smartlocation.location.utils.LocationState;

import java.util.Map;
import java.util.WeakHashMap;

public class SmartLocation {

    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

    /** Updates running per context, so that a later with(context).location().stop() can end them. */
    private static final Map<Context, LocationListener> RUNNING = new WeakHashMap<>();

    private final Context context;

    private SmartLocation(Context context) {
        this.context = context;
    }

    public static SmartLocation with(Context context) {
        return new SmartLocation(context);
    }

    public LocationControl location() {
        return new LocationControl(context);
    }

    public static class LocationControl {

        private final Context context;
        private final LocationManager locationManager;
        private boolean oneFix;

        LocationControl(Context context) {
            this.context = context;
            this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        public LocationControl oneFix() {
            oneFix = true;
            return this;
        }

        public LocationState state() {
            return new LocationState(locationManager);
        }

        /** Asks every enabled provider for updates; with oneFix the first fix ends them. */
        public void start(final OnLocationUpdatedListener listener) {
            stop();
            LocationListener locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (oneFix) {
                        stop();
                    }
                    listener.onLocationUpdated(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            synchronized (RUNNING) {
                RUNNING.put(context, locationListener);
            }
            for (String provider : PROVIDERS) {
                if (locationManager.getAllProviders().contains(provider) && locationManager.isProviderEnabled(provider)) {
                    // Asks each enabled platform provider for every fix, with no minimum time or
                    // distance. The library instead goes through its configured location provider
                    // and LocationParams, which set accuracy, interval and distance.
                    locationManager.requestLocationUpdates(provider, 0L, 0f, locationListener, Looper.getMainLooper());
                }
            }
        }

        public void stop() {
            LocationListener running;
            synchronized (RUNNING) {
                running = RUNNING.remove(context);
            }
            if (running != null) {
                locationManager.removeUpdates(running);
            }
        }

        /** The newest last known fix among the gps, network and passive providers, or null. */
        public Location getLastLocation() {
            Location best = null;
            for (String provider : PROVIDERS) {
                if (locationManager.getAllProviders().contains(provider)) {
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                    }
                }
            }
            return best;
        }
    }
}
