/*
 * Operations the geofence service offers over binder: send a location, possibly null, clear
 * fences, and read an integer locator state.
 */
package com.torberio.locator.map;

import android.location.Location;
import android.os.IInterface;
import android.os.RemoteException;

public interface IGeofenceService extends IInterface {
	public void updateLocation(Location location) throws RemoteException;

	public int getLocatorState() throws RemoteException;

	public abstract void clearFences() throws RemoteException;
}
