package com.torberio.locator.map;

import android.location.Location;
import android.os.Bundle;

/**
 * A location the app works with: a copy of a device fix, with optional extras.
 */
public class LocationContext extends Location {

	public LocationContext(Location location, Bundle extras) {
		super(location);
		if (extras != null) {
			setExtras(extras);
		}
	}
}
