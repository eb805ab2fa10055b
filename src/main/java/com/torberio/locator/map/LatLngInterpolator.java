/*
 * Computes a position a given fraction of the way from a to b.
 */
package com.torberio.locator.map;

import com.google.android.gms.maps.model.LatLng;

public interface LatLngInterpolator {
	public LatLng interpolate(float fraction, LatLng a, LatLng b);
}
