/* Stand-in for Google Maps Android API (com.google.android.gms.maps): builds camera moves using Web Mercator math on 256-pixel tiles. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    /**
     * Fixed limits in this stub; the library's min and max zoom vary with map type and location.
     */
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;
    private static final double TILE = 256.0;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current) {
                return new CameraPosition(latLng, clampZoom(zoom));
            }
        };
    }

    /** Centres the bounds and takes the largest zoom that fits them in width x height minus padding. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current) {
                double west = x(bounds.southwest.longitude);
                double east = x(bounds.northeast.longitude);
                if (east < west) {
                    east += 1.0;
                }
                double north = y(bounds.northeast.latitude);
                double south = y(bounds.southwest.latitude);
                double spanX = east - west;
                double spanY = south - north;
                double freeW = Math.max(1, width - 2 * padding);
                double freeH = Math.max(1, height - 2 * padding);
                double zoom = MAX_ZOOM;
                if (spanX > 0) {
                    zoom = Math.min(zoom, log2(freeW / (spanX * TILE)));
                }
                if (spanY > 0) {
                    zoom = Math.min(zoom, log2(freeH / (spanY * TILE)));
                }
                LatLng centre = new LatLng(latitude((north + south) / 2), longitude((west + east) / 2));
                return new CameraPosition(centre, clampZoom((float) zoom));
            }
        };
    }

    /** Moves the camera by the given number of pixels at the current zoom. */
    public static CameraUpdate scrollBy(final float xPixel, final float yPixel) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current) {
                double world = TILE * Math.pow(2, current.zoom);
                double cx = x(current.target.longitude) + xPixel / world;
                double cy = y(current.target.latitude) + yPixel / world;
                cy = Math.max(0.0, Math.min(1.0, cy));
                return new CameraPosition(new LatLng(latitude(cy), longitude(cx)), current.zoom);
            }
        };
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }

    /** Longitude to a world fraction 0..1 from west to east. */
    private static double x(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude to a world fraction 0..1 from north to south. */
    private static double y(double latitude) {
        double lat = Math.max(-85.05112878, Math.min(85.05112878, latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double longitude(double x) {
        return x * 360.0 - 180.0;
    }

    private static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
