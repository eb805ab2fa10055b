/*
 * Subclass of PlacesRequest whose search override passes location, range and type through
 * unchanged.
 */
package com.torberio.locator.map;

import android.location.Location;

import com.torberio.locator.places.PlacesRequest;

public class PlacesLocationAdapter extends PlacesRequest {

	@Override
	public void startSearch(Location location, double range, String type) {
		super.startSearch(location, range, type);
	}

}
