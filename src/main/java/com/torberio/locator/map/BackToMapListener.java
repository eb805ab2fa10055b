package com.torberio.locator.map;

import com.google.android.gms.maps.model.LatLng;

/**
 * Listener of the position details page fragment, whose back button returns to the main map
 */
public interface BackToMapListener {
	/**
	 * Notified when the user goes back from the details page to the main map at its position
	 */
	void onBackToMap(LatLng position);

}
