package com.torberio.locator.map;

import com.torberio.locator.tankerkoenig.PlaceDetailsTask;

import java.util.List;

public class StationsReceiver extends PlaceDetailsTask {

    public StationsReceiver() {
        super();
    }

    /**
     * Adds no behaviour; the stations go straight to PlaceDetailsTask.
     */
    @Override
    public void start(List stations) {
        super.start(stations);
    }
}
