/*
 * Dispatches a geofence broadcast to one StationDataListener method, chosen by comparing the
 * intent's "locatorstatus" extra with the names of the Status constants.
 */
package com.torberio.locator.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the geofence service's broadcasts to a StationDataListener, by the status they carry.
 */
public class GeofenceBroadcastReceiver extends BroadcastReceiver {

	/**
	 * The constant names are the strings the status extra is matched against, so renaming one
	 * stops that broadcast from being dispatched.
	 */
	enum Status {
		started, statusChange, error, finished
	}

	private final StationDataListener listener;

	public GeofenceBroadcastReceiver(StationDataListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra is null, which equals none of the names, so such a broadcast is ignored
		// like an unknown status.
		String status = intent.getStringExtra("locatorstatus");
		if (Status.started.toString().equals(status)) {
			listener.onGeofenceStarted();
		} else if (Status.statusChange.toString().equals(status)) {
			// A broadcast without locatorstate passes 0.
			listener.onGeofenceStatus(intent.getIntExtra("locatorstate", 0));
		} else if (Status.error.toString().equals(status)) {
			listener.onGeofenceError(intent.getStringExtra("locatorerror"));
		} else if (Status.finished.toString().equals(status)) {
			listener.onGeofenceFinished();
		}
	}
}
