/*
 * Hears from StationsMapController when station markers are removed or cleared.
 */
package com.torberio.locator.map;

public interface MarkersListener {

    void onMarkersRemoved();
    void onMarkersCleared();
}
