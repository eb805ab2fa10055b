// Stand-in for Google Play services (not on this machine): makes CameraUpdates; bounds are fitted into a nominal 1024x1024 px view.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private static final double VIEW_SIZE_PX = 1024.0;
    private static final double TILE_SIZE_PX = 256.0;
    private static final double MAX_MERCATOR_LAT = 85.05112878;
    private static final int MIN_ZOOM = 2;
    private static final int MAX_ZOOM = 21;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom, null, 0, null);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(null, 0f, bounds, padding, null);
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(null, 0f, null, 0, position);
    }

    // Largest whole zoom at which both spans, as fractions of the (Mercator) world, fit the view.
    static float zoomForBounds(LatLngBounds bounds, int padding) {
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) {
            lngSpan += 360.0;
        }
        double lngFraction = lngSpan / 360.0;
        double latFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude))
                / (2.0 * Math.PI);
        double fraction = Math.max(lngFraction, latFraction);
        if (fraction <= 0) {
            return MAX_ZOOM;
        }
        // Fits into a fixed 1024 px square and gives only whole zoom levels, where the Maps SDK
        // uses the map's measured size, can give a fractional zoom, and throws if the map has no
        // size yet.
        double available = VIEW_SIZE_PX - 2.0 * padding;
        for (int zoom = MAX_ZOOM; zoom > MIN_ZOOM; zoom--) {
            if (fraction * TILE_SIZE_PX * Math.pow(2, zoom) <= available) {
                return zoom;
            }
        }
        return MIN_ZOOM;
    }

    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-MAX_MERCATOR_LAT, Math.min(MAX_MERCATOR_LAT, latitude)));
        return Math.log(Math.tan(Math.PI / 4.0 + lat / 2.0));
    }
}
