/*
 * Implements the binder side of the geofence service by forwarding each call to its
 * GeofenceService. The state query reads the service's locatorState field, updateLocation sets
 * state 0, and clearFences sets state 1, then stops the task, resets the service and stops it.
 */
package com.torberio.locator.map;

import android.location.Location;

class GeofenceServiceBinder extends GeofenceServiceStub {

    final GeofenceService service;

    GeofenceServiceBinder(GeofenceService service) {
        this.service = service;
    }

    @Override
    public int getLocatorState() {
        return service.locatorState;
    }

    @Override
    public void updateLocation(Location location) {
        service.setLocatorState(0);
    }

    @Override
    public void clearFences() {
        service.setLocatorState(1);
        service.stopGeofenceTask();
        service.resetState();
        service.stopSelf();
    }
}
