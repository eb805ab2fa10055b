package com.torberio.locator.map;

import com.torberio.locator.tankerkoenig.StationDetailsTask;

import java.util.List;

public class StationsReceiver extends StationDetailsTask {

    public StationsReceiver() {
        super();
    }

    /**
     * Adds no behaviour; the stations go straight to StationDetailsTask.
     */
    @Override
    public void start(List stations) {
        super.start(stations);
    }
}
