/*
 * Handles each queued intent on the IntentService worker thread. It builds a start location from
 * the intent's latitude and longitude extras and connects a Google API client with location
 * services. It polls until that client connects, then fetches a location context through
 * LocationContextTask and stores it in a LocationHolder. Finally it sets the locator state to 2,
 * shows a notification and disconnects. Every state change is broadcast with the GPS_STATE action.
 * The connection callbacks also show notifications, and onBind hands out a GeofenceServiceBinder
 * wrapping this service.
 */
package com.torberio.locator.map;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

public class GeofenceService extends IntentService implements GoogleApiClient.ConnectionCallbacks, 
GoogleApiClient.OnConnectionFailedListener {

    private static final String logTag = GeofenceService.class.getSimpleName();
    private NotificationManager notificationManager;
    private final GeofenceServiceStub binder = new GeofenceServiceBinder(this);
    /**
     * Assigned only in onHandleIntent, so stopGeofenceTask does nothing before the first location
     * fetch.
     */
    private LocationContextTask geofenceTask = null;
    private LocationHolder geofenceMonitor = null;
    /**
     * Set to 1 by onCreate and resetState and to 2 after a location context is fetched.
     */
    int locatorState;

    public GeofenceService() {
        super("Example Geofence service");
    }
    
    final void stopGeofenceTask() {
        if (this.geofenceTask != null) {
            try {
                // Any exception from cancelling is logged and swallowed.
                this.geofenceTask.setCancelled(true);
            }
            catch (Exception ex) {
                Log.e(logTag, "Unable to cancel geofence task. May already be stopped");
            }
        }        
    }

    // Stores the new state and broadcasts the change
    void setLocatorState(int p_state) {
        locatorState = p_state;
        // Receivers filter on this action. The extras carry the status name and the numeric state.
        Intent intent = new Intent("com.torberio.locator.CNG.GPS_STATE");
        intent.putExtra("locatorstatus", GeofenceBroadcastReceiver.Status.statusChange.toString());
        intent.putExtra("locatorstate", locatorState);
        GeofenceService.this.sendBroadcast(intent);
    }
    
    private void showNotification(String p_message) {
        Notification notification = new Notification(R.drawable.ic_action_search,
                p_message,
                System.currentTimeMillis());
        CharSequence contentTitle = "Example";
        CharSequence contentText = p_message;
        Intent notificationIntent = new Intent(GeofenceService.this, MarkerMapFragment.class);
        PendingIntent contentIntent = PendingIntent.getActivity(GeofenceService.this, 0, notificationIntent, 0);
        notification.setLatestEventInfo(GeofenceService.this, contentTitle, contentText, contentIntent);
        // The fixed id 1 makes each notification replace the previous one and lets resetState
        // remove it.
        notificationManager.notify(1, notification); 
    }

    final void resetState() {
        this.setLocatorState(1);
        notificationManager.cancel(1);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onConnected(Bundle bundle) {
        String textString = "Kenne alle Spritpreise rund um die Uhr";
        Log.i(logTag, textString );
        this.showNotification(textString);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        String textString = "google api Verbindung nicht m\u00f6glich";
        Log.i(logTag, textString );
        this.showNotification(textString);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        String textString = "google api Verbindung abgebrochen";
        Log.i(logTag, textString );
        this.showNotification(textString);
    }

    @Override
    public void onCreate() {
        // Assigned before any callback can call showNotification, which dereferences it.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        this.setLocatorState(1);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.d(logTag, "Stopping Geofence Service");      
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent p_intent) {
        Location lastLocation = null;
        // An NPE from a null intent is only logged, and lastLocation then keeps latitude and
        // longitude 0.0. Missing extras also default to 0.0.
        try {
            lastLocation = new Location("a");
            lastLocation.setLatitude(p_intent.getDoubleExtra("StartLocationLat", 0.0));
            lastLocation.setLongitude(p_intent.getDoubleExtra("StartLocationLon", 0.0));
        }
        catch(NullPointerException ex){
            Log.i(logTag, ex.getMessage() );
        }
        LocationContext start = new LocationContext(lastLocation, null);
        GoogleApiClient client = new GoogleApiClient.Builder(this)
        .addApi(LocationServices.API)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .build();
        client.connect();
        
        geofenceMonitor = new LocationHolder(start, client, null);
        // Wait until the Google API client is connected; a failed connection or an interrupt
        // ends the handling
        while (!client.isConnected()) {
            // While not connected, isConnecting being false means the attempt has ended without
            // success. onConnectionFailed has then already posted its notification.
            if (!client.isConnecting()) {
                return;
            }
            try {
                // Sleeping blocks only the worker thread, checking the connection every 500 ms.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                client.disconnect();
                return;
            }
        }
        geofenceTask = new LocationContextTask();
        // Runs synchronously on the worker thread, and its result replaces the holder's location.
        geofenceMonitor.setLocation(geofenceTask.fetchLocationContext(geofenceMonitor));
        this.setLocatorState(2);
        // The resource integer is formatted with three decimals in the default locale, for example
        // 500 becomes "500.000".
        String textString = String.format("Distanz von %.3f m wurde ereicht",
                (float) getResources().getInteger(R.integer.LOCATOR_DISTANCE));
        Log.i(logTag, textString );
        this.showNotification(textString);
        // Disconnects once the intent is handled. A fresh client is built for the next intent.
        client.disconnect();
    }
    
    @Override
    public int onStartCommand(Intent p_intent, int p_flags, int p_startId) {
        Log.d(logTag, "Starting Geofence Service");      
        // IntentService queues the intent for onHandleIntent and stops itself once its queue is
        // empty.
        return super.onStartCommand(p_intent, p_flags, p_startId);
    }
}
