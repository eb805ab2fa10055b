package com.torberio.locator.map;

import com.google.android.gms.maps.model.LatLng;

/**
 * Listener for activation of the position details page fragment
 *
 */
public interface PositionListener2 {
	/**
	 * Notified when position was selected for user
	 */
	void onPositionSelected(LatLng position);

}
