// Stand-in for Google Play services (not on this machine): a marker on a map; change it on the main thread only.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {
    // the markers of the map that shows this one
    private final Collection<Marker> shownWith;
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;
    private boolean infoWindowShown;

    // Public (not package-private) because GoogleMap, in another package, creates markers.
    public Marker(MarkerOptions options, Collection<Marker> shownWith) {
        this.shownWith = shownWith;
        position = options.getPosition();
        title = options.getTitle();
        icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    // takes the marker off its map
    public void remove() {
        shownWith.remove(this);
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
