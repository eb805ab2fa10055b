package com.torberio.locator.map;

import com.torberio.locator.places.PlacePhotoTask;

/**
 * Adds nothing to PlacePhotoTask.
 */
public class PetrolStationPlaces extends PlacePhotoTask {
  
}
