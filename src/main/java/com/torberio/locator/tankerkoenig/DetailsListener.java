package com.torberio.locator.tankerkoenig;

import java.util.List;

/**
 * Receives the StationDetails gathered by StationDetailsTask. Ids whose request threw are missing,
 * and an entry is null when parsing failed.
 */
public interface DetailsListener {
	void onDetails(List details);
}
