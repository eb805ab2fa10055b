package com.torberio.locator.places;

import java.util.List;

/**
 * Receives the PlacePhoto list of a PlacePhotoTask on the UI thread.
 */
public interface PlacePhotosListener {
	void onPlacePhotosLoaded(List photos);
}
