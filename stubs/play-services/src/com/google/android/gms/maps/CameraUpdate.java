// Stand-in for Google Play services (not on this machine): a change to a map's camera, applied at once.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Holds one camera change; applyTo uses a full position first, then a bounds fit, else target and
 * zoom with the current tilt and bearing.
 */
public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;
    private final CameraPosition position;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding, CameraPosition position) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
        this.position = position;
    }

    void applyTo(GoogleMap map) {
        CameraPosition now = map.getCameraPosition();
        if (position != null) {
            map.setCameraPosition(position);
        } else if (bounds != null) {
            float boundsZoom = CameraUpdateFactory.zoomForBounds(bounds, padding);
            map.setCameraPosition(new CameraPosition(bounds.getCenter(), boundsZoom, 0f, 0f));
        } else {
            map.setCameraPosition(new CameraPosition(target, zoom, now.tilt, now.bearing));
        }
    }
}
