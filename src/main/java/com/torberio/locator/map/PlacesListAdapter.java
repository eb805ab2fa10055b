package com.torberio.locator.map;

import com.torberio.locator.places.PlacesListBase;

import java.util.List;

public class PlacesListAdapter extends PlacesListBase {

    /**
     * Forwards the initial types to the base class unchanged.
     */
    @Override
    public void startLoading(List initialTypes) {
    	super.startLoading( initialTypes);
    }

}
