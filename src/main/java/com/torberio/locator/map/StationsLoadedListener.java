/*
 * Receives a station list; StationsMapController implements it to draw markers for them.
 */
package com.torberio.locator.map;

import java.util.List;

public interface StationsLoadedListener {

    void onStationsUpdated(List stations);
}
