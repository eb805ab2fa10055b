/*
 * Callbacks that LocationMapFragment sends to every registered observer once a non-null location
 * is obtained.
 */
package com.torberio.locator.map;

import android.location.Location;

public interface LocationObserver {

	/**
	 * Sent after the fix is cached and the map camera moves to it.
	 */
	public void onLocationFound(Location location);

	/**
	 * Sent after the fix is cached, without moving the map camera.
	 */
	public void onLocationRefreshed(Location location);

}
