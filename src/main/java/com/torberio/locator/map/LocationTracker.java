/*
 * Delivers location fixes to one callback and answers one-off requests for the last known
 * location. setCallback stores the callback and registers this object with the fused provider;
 * those updates arrive at onLocationChanged and are passed on. getLastLocation asks the fused
 * provider first and falls back to the LocationManager's best provider.
 */
package com.torberio.locator.map;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 *
 * Retrieve location using the API client, falling back to the location providers
 */
public class LocationTracker implements LocationListener {

    /**
     * Created by the first getInstance; later calls keep the first context and API client and
     * ignore the ones they pass.
     */
    private static LocationTracker instance;

    private static final String TAG = LocationTracker.class.getSimpleName();
    /**
     * Shared by every registration: an update about every 5 s, none faster than 500 ms, on any
     * movement, at low-power priority.
     */
    private static final LocationRequest locationRequest = LocationRequest.create().
            setInterval(5000).setFastestInterval(500).setSmallestDisplacement(0.0f).
            setPriority(LocationRequest.PRIORITY_LOW_POWER);
    private LocationCallback callback;
    private Context context;
    private LocationManager locationManager;
    private GoogleApiClient apiClient;


    public LocationTracker(Context context, GoogleApiClient apiClient) {
        this.context = context;
        this.locationManager = (LocationManager)context.getSystemService(
                Context.LOCATION_SERVICE);
        this.apiClient = apiClient;
    }


    public static synchronized LocationTracker getInstance(
            Context context, GoogleApiClient apiClient) {
        if (instance == null) {
            // The application context keeps a passed-in activity from being held by the shared
            // instance.
            instance = new LocationTracker(context.getApplicationContext(), apiClient);
        }
        return instance;
    }

    /**
     * Sets the one callback that hears location updates, and requests the updates for it.
     */
    public void setCallback(LocationCallback callback) {
        this.callback = callback;
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
    }

    private Location getLastKnownFromProviders() {
        Location lastLoc = null;
        Criteria criteria = new Criteria();
        // An empty Criteria sets no requirement, and false lets a disabled provider be chosen,
        // whose last fix may be null.
        String bestAvailableProvider = locationManager.getBestProvider(criteria, false);
        lastLoc = locationManager.getLastKnownLocation(bestAvailableProvider);
        Log.i("renderLocation alternate", bestAvailableProvider);
        return lastLoc;
    }

    /**
     * Tries the fused provider first, while its client is connected, and falls back to the best
     * provider's last fix; it may still return null.
     */
    public Location getLastLocation() {
        Location lastLoc = apiClient.isConnected()
                ? LocationServices.FusedLocationApi.getLastLocation(apiClient) : null;
        if (lastLoc == null) {
            lastLoc = getLastKnownFromProviders();
        }
        return lastLoc;
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "Location found : " + location.getLatitude() +
                ", " + location.getLongitude() +
                (location.hasAccuracy() ? " : +- " + location.getAccuracy()
                        + " meters" : ""));
        // Fixes that arrive while no callback is set are only logged.
        if (callback != null) {
            callback.onLocation(location);
        }
    }
}
