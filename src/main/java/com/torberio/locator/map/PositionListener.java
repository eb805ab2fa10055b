package com.torberio.locator.map;

import com.google.android.gms.maps.model.LatLng;

/**
 * Implemented by the listener set on MarkerMapFragment. Marker and info window clicks select a
 * position, and the last-tankplace button clears it.
 */
public interface PositionListener {
	/**
	 * notifies concrete listener, a position ha been selected
	 * 
	 * @param position the selected position
	 */
	void onPositionSelected(LatLng position);

	/**
	 * notifies the registered listener that position has been cleared
	 * 
	 */
	void onPositionCleared();
}
