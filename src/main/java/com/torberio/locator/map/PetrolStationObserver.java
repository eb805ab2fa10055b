/*
 * Receives the parsed results of the station request. Each new item is added to the mapper's
 * cache; on completion the cache is reloaded and the markers are drawn.
 */
package com.torberio.locator.map;

import com.alexgilleran.icesoap.exception.SOAPException;
import com.alexgilleran.icesoap.observer.SOAP11ListObserver;
import com.alexgilleran.icesoap.request.Request;

class PetrolStationObserver implements SOAP11ListObserver {

    final PetrolStationMapper owner;

    PetrolStationObserver(PetrolStationMapper owner)
    {
        this.owner = owner;
    }	
	
    public void addStation(Request request, PetrolStation station)
    {
        if (owner.stationCache != null) {
            owner.stationCache.add(station);
        }
    }

    @Override
    public void onCompletion(Request request) {
        if (owner.stationCache != null) {
        	// Blocks the calling thread, checking once a second, until the mapper has a map.
        	while (owner.map == null) {
		        try {
					Thread.sleep( 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}    	
        	} 
        	owner.stationCache.reload();
        	owner.addMarkersToMap();
        }
    }

    @Override
    public void onException(Request request, SOAPException exception) {
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onNewItem(Request request, Object object) {
        addStation(request, (PetrolStation) object);
    }	
}
