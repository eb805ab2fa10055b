/*
 * Hears from PlacesMapController when places load, or when a search is skipped because the area is
 * crowded.
 */
package com.torberio.locator.map;

/**
 *
 * Listener Places
 */
public interface PlaceUpdateListener {

    void onPlacesLoaded();

    void onPlacesCleared();
}
