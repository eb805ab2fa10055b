// Stand-in for Google Play services (not on this machine): hands fused location calls on to the device's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class FusedLocationProviderImpl implements FusedLocationProviderApi {

    // A new request for the same listener replaces its earlier one.
    private final Map<LocationListener, Registration> registrations = new HashMap<>();

    @Override
    public Location getLastLocation(GoogleApiClient client) {
        if (!client.isConnected()) {
            return null;
        }
        LocationManager lm = locationManager(client);
        if (lm == null) {
            return null;
        }
        Location newest = null;
        // The newest fix among the device's own providers stands in for the real fused estimate,
        // which the Play services location service computes itself.
        for (String provider : lm.getAllProviders()) {
            Location location;
            try {
                location = lm.getLastKnownLocation(provider);
            } catch (SecurityException | IllegalArgumentException e) {
                continue;
            }
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    @Override
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        if (!client.isConnected()) {
            return;
        }
        LocationManager lm = locationManager(client);
        if (lm == null) {
            return;
        }
        Registration registration = new Registration(lm, listener);
        Registration earlier;
        synchronized (registrations) {
            earlier = registrations.put(listener, registration);
        }
        if (earlier != null) {
            earlier.remove();
        }
        if (!client.addDisconnectAction(registration::remove)) {
            return;
        }
        for (String provider : lm.getAllProviders()) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                registration.add(provider, request);
            }
        }
        Location last = getLastLocation(client);
        if (last != null) {
            // Updates arrive on the main looper here, whatever thread asked for them, unlike the
            // real call, which delivers on the calling thread's looper.
            new Handler(Looper.getMainLooper()).post(() -> registration.deliver(last));
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    // The platform listeners made for one requestLocationUpdates call.
    private static final class Registration {
        private final LocationManager lm;
        private final LocationListener listener;
        private final List<android.location.LocationListener> platformListeners = new ArrayList<>();
        private volatile boolean active = true;

        Registration(LocationManager lm, LocationListener listener) {
            this.lm = lm;
            this.listener = listener;
        }

        synchronized void add(String provider, LocationRequest request) {
            if (!active) {
                return;
            }
            android.location.LocationListener forwarder = new Forwarder(this);
            // Only the interval and the smallest displacement reach the platform here; the
            // priority and fastest interval are ignored, though the real provider uses them.
            lm.requestLocationUpdates(provider, request.getInterval(), request.getSmallestDisplacement(),
                    forwarder, Looper.getMainLooper());
            platformListeners.add(forwarder);
        }

        synchronized void remove() {
            active = false;
            for (android.location.LocationListener l : platformListeners) {
                lm.removeUpdates(l);
            }
            platformListeners.clear();
        }

        void deliver(Location location) {
            if (active) {
                listener.onLocationChanged(location);
            }
        }
    }

    // The other callbacks are default methods on API 35; they are kept as no-ops for older runtimes.
    private static final class Forwarder implements android.location.LocationListener {
        private final Registration registration;

        Forwarder(Registration registration) {
            this.registration = registration;
        }

        @Override
        public void onLocationChanged(Location location) {
            registration.deliver(location);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
