/* Stand-in for Google Places API for Android (com.google.android.gms.location.places): autocomplete answered by android.location.Geocoder.getFromLocationName inside the given bounds. */
package com.google.android.gms.location.places;

import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class GeoDataApi {

    private static final int MAX_PREDICTIONS = 5;

    GeoDataApi() {
    }

    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(final GoogleApiClient client,
            final String query, final LatLngBounds bounds, AutocompleteFilter filter) {
        return new PendingResult<AutocompletePredictionBuffer>() {
            @Override
            public AutocompletePredictionBuffer await(long time, TimeUnit unit) {
                // The filter argument is never read in this stub; the library limits results to
                // the place types it names.
                if (!client.isConnected() || !Geocoder.isPresent()) {
                    return failed(Status.INTERNAL_ERROR);
                }
                FutureTask<AutocompletePredictionBuffer> task = new FutureTask<>(new Callable<AutocompletePredictionBuffer>() {
                    @Override
                    public AutocompletePredictionBuffer call() throws IOException {
                        return predict(client, query, bounds);
                    }
                });
                new Thread(task, "GeoDataApi").start();
                try {
                    return task.get(time, unit);
                } catch (TimeoutException e) {
                    task.cancel(true);
                    return failed(Status.TIMEOUT);
                } catch (ExecutionException e) {
                    return failed(e.getCause() instanceof IOException ? Status.NETWORK_ERROR : Status.INTERNAL_ERROR);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return failed(Status.INTERNAL_ERROR);
                }
            }
        };
    }

    private static AutocompletePredictionBuffer failed(int statusCode) {
        return new AutocompletePredictionBuffer(new Status(statusCode), Collections.<AutocompletePrediction>emptyList());
    }

    private static AutocompletePredictionBuffer predict(GoogleApiClient client, String query, LatLngBounds bounds)
            throws IOException {
        Geocoder geocoder = new Geocoder(client.getContext());
        List<Address> addresses;
        if (bounds != null) {
            // Geocoder bounds limit results to the box, while the Places API only biases results
            // toward the bounds.
            addresses = geocoder.getFromLocationName(query, MAX_PREDICTIONS,
                    bounds.southwest.latitude, bounds.southwest.longitude,
                    bounds.northeast.latitude, bounds.northeast.longitude);
        } else {
            addresses = geocoder.getFromLocationName(query, MAX_PREDICTIONS);
        }
        List<AutocompletePrediction> predictions = new ArrayList<>();
        if (addresses != null) {
            for (Address address : addresses) {
                String text = describe(address);
                if (text == null) {
                    continue;
                }
                // The place id is "lat,lng" with six decimals, such as "48.858400,2.294500", or
                // the text itself when there is no position, rather than an opaque Places id.
                String placeId = address.hasLatitude() && address.hasLongitude()
                        ? String.format(Locale.US, "%.6f,%.6f", address.getLatitude(), address.getLongitude())
                        : text;
                predictions.add(new AutocompletePrediction(placeId, text, query));
            }
        }
        return new AutocompletePredictionBuffer(new Status(Status.SUCCESS), predictions);
    }

    /** The address lines joined with ", ", or the feature name when there are none. */
    private static String describe(Address address) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            String line = address.getAddressLine(i);
            if (line != null && line.length() > 0) {
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(line);
            }
        }
        if (text.length() == 0) {
            return address.getFeatureName();
        }
        return text.toString();
    }
}
