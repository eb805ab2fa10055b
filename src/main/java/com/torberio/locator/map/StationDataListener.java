/*
 * Callbacks for a geofence run: its start, status codes, errors and finish.
 */
package com.torberio.locator.map;

public interface StationDataListener {

    void onGeofenceStarted();
    void onGeofenceStatus(int status);
    void onGeofenceError(String error);
    void onGeofenceFinished();
}
