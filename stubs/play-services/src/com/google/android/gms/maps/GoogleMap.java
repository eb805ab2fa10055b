// Stand-in for Google Play services (not on this machine): a map that only keeps its state; runs and tests can tap it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker m);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker m);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private boolean myLocationEnabled;
    private boolean trafficEnabled;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;

    GoogleMap() {
    }

    public void moveCamera(CameraUpdate u) {
        u.applyTo(this);
    }

    public void animateCamera(CameraUpdate u) {
        u.applyTo(this);
    }

    /**
     * durationMs is ignored and onFinish runs at once on the calling thread, where the Maps SDK
     * calls it after the animation ends; onCancel is never called here.
     */
    public void animateCamera(CameraUpdate u, int durationMs, CancelableCallback cb) {
        u.applyTo(this);
        if (cb != null) {
            cb.onFinish();
        }
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    void setCameraPosition(CameraPosition position) {
        cameraPosition = position;
    }

    public Marker addMarker(MarkerOptions o) {
        Marker marker = new Marker(o, markers);
        markers.add(marker);
        return marker;
    }

    /**
     * Only stores the flag and checks no location permission, where the Maps SDK throws a
     * SecurityException without it.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    public void clickMarker(Marker m) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(m)) {
            return;
        }
        // As in the Maps SDK's default, a click the listener does not consume centres the camera
        // on the marker and shows its info window, but here the move is instant.
        CameraPosition now = cameraPosition;
        cameraPosition = new CameraPosition(m.getPosition(), now.zoom, now.tilt, now.bearing);
        m.showInfoWindow();
    }

    public void clickInfoWindow(Marker m) {
        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(m);
        }
    }
}
