package com.torberio.locator.map;

import android.location.Location;

/**
 * Provides a task for starting the geofence service at a location after some delay.
 */
class DelayedLocationTask implements Runnable {

    final LocatorController locator;    
	private final Location location;

	/**
	 * Constructor
	 * @param locator the controller whose geofence service is started.
	 * @param location Specifies the location to use.
	 */
    DelayedLocationTask(LocatorController locator, Location location)
	{
        this.locator = locator;
        this.location = location;
	}

    @Override
    public void run() {
        // Uses the location captured when the task was created. That location may be older by the
        // time the delay ends.
        locator.startGeofenceService(location);
    }
}
