/*
 * Moves one marker from a start position to an end position over 3 seconds, reposting itself on
 * the given handler about every 16 ms. At the end it swaps the marker's icon and opens its info
 * window.
 */
package com.torberio.locator.map;

import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.Interpolator;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Encapsulates an animation task applied to a map marker at the time of adding a station to a map.
 */
class MarkerAnimationTask implements Runnable {

    /**
     * These are kept as fields and overwritten on each run. The same instance is reposted, so they
     * only hold the latest frame.
     */
    long elapsed;
    float t;
    float v;

	private final long startTime;
	private final Interpolator interpolator;
	private final Marker marker;
	private final LatLngInterpolator latLngInterpolator;
	private final LatLng startPosition;
	private final LatLng endPosition;
	private final Handler handler;

	MarkerAnimationTask(final long startTime, final Interpolator interpolator,
			final Marker marker, final LatLngInterpolator latLngInterpolator, final LatLng startPosition,
			final LatLng endPosition, final Handler handler) {
		this.startTime = startTime;
		this.interpolator = interpolator;
		this.marker = marker;
		this.latLngInterpolator = latLngInterpolator;
		this.startPosition = startPosition;
		this.endPosition = endPosition;
		this.handler = handler;
	}

	@Override
	public void run() {
		// Calculate progress using interpolator
		elapsed = SystemClock.uptimeMillis() - startTime;
		// Progress is elapsed milliseconds over a fixed 3000 ms. For example, 1500 ms gives t =
		// 0.5, which the accelerate-decelerate interpolator passed by MarkerAnimator maps to v =
		// 0.5, the midpoint.
		t = elapsed
		        / 3000.0F;
		v = interpolator.getInterpolation(t);

		marker.setPosition(latLngInterpolator.interpolate(v, startPosition, endPosition));

		// Repeat till progress is complete.
		if (t < 1) {
			// Post again 16ms later.
		    handler.postDelayed(this, 16);
		} else {
		    // Runs once, on the first frame where t reaches 1.
		    marker.setIcon(BitmapDescriptorFactory
                    .fromResource(R.drawable.verkehrszeichen_erdgas_cng_365_54));
		    marker.showInfoWindow();
		}
	}
}
