package com.torberio.locator.map;

import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Starts an animation on a handler for the calling thread. The first frame is posted, not run
 * immediately.
 */
public class MarkerAnimator 
{
	/**
	 * Animates a marker from its current position to the given position.
	 * @param marker a marker to be animated
	 * @param toPosition target position
	 * @param latLngInterpolator computes the intermediate positions
	 */
	static void animateMarker(final Marker marker, final LatLng toPosition,
			final LatLngInterpolator latLngInterpolator) {
		// The start position is read once here and stays fixed for the whole path.
		final LatLng startPosition = marker.getPosition();
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

		handler.post(new MarkerAnimationTask(start, interpolator, marker, latLngInterpolator, startPosition, toPosition, handler));
	}	
}
