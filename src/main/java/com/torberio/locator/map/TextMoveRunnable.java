/*
 * Slides a TextView horizontally over 3 seconds. Each run turns elapsed time into a fraction,
 * eases it with the time interpolator, interpolates between the two LatLng values and uses the
 * latitude as the new x. It then reposts itself about every 16 ms until the fraction reaches 1.
 */
package com.torberio.locator.map;

import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.Interpolator;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

class TextMoveRunnable implements Runnable {
	private final long startTime;
	private final Interpolator timeInterpolator;
	private final TextView textView;
	private final LatLngInterpolator projector;
	private final LatLng fromPosition;
	private final LatLng toPosition;
	private final Handler handler;
	 long  elapsed;
	 float fraction;
	 float interpolated;
	
	TextMoveRunnable(long startTime, Interpolator accelerateDecelerateInterpolator,
			TextView tv, LatLngInterpolator latLngInterpolator,
			LatLng startPosition, LatLng goal,
			Handler handler) {
		this.startTime = startTime;
		timeInterpolator = accelerateDecelerateInterpolator;
		textView = tv;
		projector = latLngInterpolator;
		fromPosition = startPosition;
		toPosition = goal;
		this.handler = handler;
	}

	@Override
	public void run() {
	    elapsed = SystemClock.uptimeMillis() - startTime;
	    // Not clamped: 1500 ms gives 0.5, and the last run can pass a value above 1.
	    fraction = elapsed / 3000.0F;
	    interpolated = timeInterpolator.getInterpolation(fraction);
	    LatLng intermediatePosition = projector.interpolate(
	        interpolated, fromPosition, toPosition);
	    textView.setX((float)intermediatePosition.latitude);

	    if (fraction < 1) {
	        handler.postDelayed(this, 16L);
	    } else {
	        textView.animate();
	    }
	}
}
