package com.torberio.locator.map;

import com.torberio.locator.places.PlacesBase;

/**
 * Adds nothing to PlacesBase.
 */
public class PetrolStationPlaces extends PlacesBase {
  
}
