/*
 * Callback through which a finished places task hands over its result list.
 */
package com.torberio.locator.places;

import java.util.List;

/**
 * place details listener
 *
 */
public interface PlacesListener {
	void onPlacesFound(List places);
}
