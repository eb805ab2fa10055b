/*
 * Blocks the calling thread until the device has moved a set distance from a starting fix, then
 * returns the newer fix as a LocationContext. It first sleeps in 10-second steps until the
 * holder's API client connects. It then reads the last fused location every 10 seconds and
 * compares it with the start. setCancelled, called from another thread, ends either loop at its
 * next check, at most one sleep later.
 */
package com.torberio.locator.map;

import android.location.Location;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

public class LocationContextTask {

    protected boolean cancelled = false;


    public LocationContextTask() {
    }

    public LocationContext fetchLocationContext(LocationHolder holder) {
        LocationContext locContext = null;
        GoogleApiClient apiClient = holder.getApiClient();
        Location loc = holder.getLocation();
        // A missing start fix, or one with a zero coordinate, returns null at once without
        // waiting.
        if (loc == null || loc.getLatitude() == 0.0 || loc.
                getLongitude() == 0.0) {
            return locContext;
        }
        // wait until the API client is connected
        while (!apiClient.isConnected() && !cancelled) {
            try {
                Thread.sleep(10000L);
            } catch (InterruptedException interrupt) {
                // An interrupt only cuts the current sleep short; the loop carries on.
                Log.i("CNG locator geofence task", interrupt.getMessage());
            }
        }
        // poll until the location moved more than 10 km away from the start
        while (!cancelled) {
            try {
                Thread.sleep(10000L);
                // rebuild location after client initialization
                Location myLocation = LocationServices.FusedLocationApi.getLastLocation(
                        apiClient);
                if (myLocation == null) {
                    continue;
                }
                // Assigned before the zero checks, so a cancel can return a fix with a zero
                // coordinate, or one still inside the distance.
                locContext = new LocationContext(myLocation, null);
                if (locContext.getLatitude() == 0.0) {
                    continue;
                }
                if (locContext.getLongitude() == 0.0) {
                    continue;
                }
                // LOCATOR_DISTANCE is 10 km. For example, a move of 10.5 km ends the loop, while
                // 9.9 km keeps polling.
                if (loc.distanceTo(locContext) > App.getAppContext().getResources().getInteger(R.integer.LOCATOR_DISTANCE)) {
                    break;
                }
            } catch (InterruptedException e) {
                Log.i("CNG locator geofence task", e.getMessage());
            }
        }
        // Null when cancelled before any fix was read.
        return locContext;
    }

    public void setCancelled(boolean newCancelState) {
        cancelled = newCancelState;
    }
}
