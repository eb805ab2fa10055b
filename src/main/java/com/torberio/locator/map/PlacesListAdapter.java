package com.torberio.locator.map;

import com.torberio.locator.places.PlaceDetailsTask;

import java.util.List;

public class PlacesListAdapter extends PlaceDetailsTask {

    /**
     * Forwards the places to the base class unchanged.
     */
    @Override
    public void startLoading(List places) {
    	super.startLoading( places);
    }

}
