/*
 * Passes each search straight through to TankerListTask; StationsMapController uses it to ask for
 * stations around a location.
 */
package com.torberio.locator.map;

import android.location.Location;

import com.torberio.locator.tankerkoenig.TankerListTask;

public class LocationStationsTask extends TankerListTask {

    public LocationStationsTask() {
        super();
    }

    @Override
    public void search(Location center, int radius, String type) {
        super.search(center, radius, type);
    }
}
