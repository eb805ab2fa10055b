// Stand-in for Google Play services (not on this machine): makes BitmapDescriptors for markers.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    public static final float HUE_RED = 0f;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker() {
        return defaultMarker(HUE_RED);
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        // Any hue is stored, where the Maps SDK documents a range from 0 up to but not including
        // 360.
        return new BitmapDescriptor(null, 0, hue);
    }

    public static BitmapDescriptor fromBitmap(Bitmap b) {
        if (b == null) {
            return null;
        }
        return new BitmapDescriptor(b, 0, Float.NaN);
    }

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(null, resId, Float.NaN);
    }
}
