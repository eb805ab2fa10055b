package com.torberio.locator.places;

/**
 * Receives the PlacesList of a PlacesRequest on the UI thread.
 */
public interface PlacesResultListener {
	void onPlacesResult(PlacesList places);
}
