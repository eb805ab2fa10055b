/*
 * Receives each location fix that LocationTracker passes to its registered callback.
 */
package com.torberio.locator.map;

import android.location.Location;

/**
 *
 * Location callback
 */
public interface LocationCallback {

    void onLocation(Location location);
}
