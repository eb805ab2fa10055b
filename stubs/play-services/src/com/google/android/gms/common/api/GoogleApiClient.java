// Stand-in for Google Play services (not on this machine): a client that connects at once and reports it on the main looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        // a connection here needs no API and never fails
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks cb) {
            callbacks.add(cb);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, callbacks);
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final List<Runnable> disconnectActions = new ArrayList<>();
    private volatile boolean connected;

    private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
        this.context = context;
        this.callbacks = Collections.unmodifiableList(new ArrayList<>(callbacks));
    }

    public void connect() {
        synchronized (this) {
            if (connected) {
                return;
            }
            connected = true;
        }
        Handler main = new Handler(Looper.getMainLooper());
        for (ConnectionCallbacks cb : callbacks) {
            main.post(() -> cb.onConnected(null));
        }
    }

    public void disconnect() {
        List<Runnable> actions;
        synchronized (this) {
            connected = false;
            actions = new ArrayList<>(disconnectActions);
            disconnectActions.clear();
        }
        for (Runnable action : actions) {
            action.run();
        }
    }

    public boolean isConnected() {
        return connected;
    }

    // a connection here is made at once, so it is never under way
    public boolean isConnecting() {
        return false;
    }

    public Context getContext() {
        return context;
    }

    // Stand-in hook (not part of the real API): lets the location stand-in drop its
    // registrations on disconnect. Returns false, keeping nothing, when not connected.
    public synchronized boolean addDisconnectAction(Runnable action) {
        if (!connected) {
            return false;
        }
        disconnectActions.add(action);
        return true;
    }
}
