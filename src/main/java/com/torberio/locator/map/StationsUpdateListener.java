/*
 * Receives refreshed station details; StationsMapController merges and saves them.
 */
package com.torberio.locator.map;

import java.util.List;

public interface StationsUpdateListener {

    void onStationsRefreshed(List stations);
}
