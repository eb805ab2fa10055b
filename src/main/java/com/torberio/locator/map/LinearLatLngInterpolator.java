/*
 * Interpolates latitude and longitude separately in straight lines, wrapping longitude the short
 * way.
 */
package com.torberio.locator.map;

import com.google.android.gms.maps.model.LatLng;

public class LinearLatLngInterpolator implements LatLngInterpolator {
	@Override 
	public LatLng interpolate(float fraction, LatLng a, LatLng b) {		
		double lat = (b.latitude - a.latitude) * fraction + a.latitude;
		double lng = b.longitude - a.longitude;
		
		// Take the shortest path across the 180th meridian.
		if (Math.abs(lng) > 180) {
			// From 170 to -170 the difference -340 becomes 20, so at fraction 0.5 the longitude is
			// 180.
			lng -= Math.signum(lng) * 360;
		}
		
		lng = lng * fraction + a.longitude;
		
		return new LatLng(lat, lng);
	}
}
