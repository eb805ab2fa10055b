package com.torberio.locator.map;

/**
 * Interface that specifies a component that intends to receive UI refresh requests
 * when place or tanker items have changed.
 */
public interface LocationUpdateListener {

	/**
	 * Called before a delayed geofence restart is scheduled after item events.
	 */
	public void onRefreshRequested();

}
