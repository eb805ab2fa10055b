/*
 * Feeds the map fake location fixes every 2 seconds, scattered closely around one fixed position,
 * until it is deactivated.
 */
package com.torberio.locator.map;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.LatLng;

import java.util.Random;
import java.util.concurrent.TimeUnit;

public class SimulatedLocationSource implements LocationSource {

	private static final LatLng defaultPosition = new LatLng(59.91127, 10.70834);
	private static final long intervalMillis = TimeUnit.SECONDS.toMillis(2);
	private static final Random random = new Random();

	/**
	 * Bound to the main looper, so listener callbacks run on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private OnLocationChangedListener listener;
	/**
	 * Hands a position close to the default one to the listener and schedules the next update.
	 */
	private Runnable updateTask = new Runnable() {
		@Override
		public void run() {
			Location location = new Location("simulated");
			// Each offset lies within ±0.0005 degrees; for example, a random value of 0.8 adds
			// 0.0003.
			location.setLatitude(defaultPosition.latitude + (random.nextDouble() - 0.5) * 0.001);
			location.setLongitude(defaultPosition.longitude + (random.nextDouble() - 0.5) * 0.001);
			listener.onLocationChanged(location);
			scheduleUpdate();
		}
	};
	
	/**
	 * Schedules next location update.
	 */
	private void scheduleUpdate() {
		handler.postDelayed(updateTask, intervalMillis);
	}
	
	@Override
	public void activate(OnLocationChangedListener listener) {
		this.listener = listener;
		scheduleUpdate();
	}

	@Override
	public void deactivate() {
		// Removes the pending post, which ends the self-rescheduling loop.
		handler.removeCallbacks(updateTask);
	}

}
