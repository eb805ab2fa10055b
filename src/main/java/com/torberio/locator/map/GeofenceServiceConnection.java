/*
 * Keeps one shared ServiceConnection that turns the bound geofence binder into an IGeofenceService
 * and reads its locator state on connect. getService returns that interface while connected, and
 * null before the first connection or after a disconnect, so callers must check for null.
 */
package com.torberio.locator.map;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public class GeofenceServiceConnection implements ServiceConnection {

    private static GeofenceServiceConnection instance;

    private final String TAG = GeofenceServiceConnection.class.getSimpleName();

    private IGeofenceService service;
    private int state;


    public static synchronized GeofenceServiceConnection getInstance() {
        if (instance == null) {
            instance = new GeofenceServiceConnection();
        }
        return instance;
    }

    private void refreshUi() {
        Log.i(TAG, "updateUi request from service");
    }

    public IGeofenceService getService() {
        return service;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        this.service = GeofenceServiceStub.asInterface(binder);
        try {
            // A remote failure is only logged; state keeps its previous value, which is 0 before
            // any successful read.
            state = this.service.getLocatorState();
        } catch(RemoteException e) {
            Log.e(TAG, "Unable to access state:"+e.getMessage());
        }
        refreshUi();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        service = null;
    }
}
