/*
 * Holds the most recent location context together with an API client and a context. The location
 * can be replaced later, and getLocation hands it back typed as a plain Location.
 */
package com.torberio.locator.map;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public class LocationHolder {
    private LocationContext lastLocation;
    private GoogleApiClient apiClient;
    private Context context;

    public LocationHolder(LocationContext lastLocation, GoogleApiClient apiClient, Context context) {
		this.lastLocation = lastLocation;
		this.apiClient = apiClient;
		this.context = context;
	}
    
	public Location getLocation() {
		return lastLocation;
	}
	
	public void setLocation(LocationContext location) {
		this.lastLocation = location;
	}

	public GoogleApiClient getApiClient() {
		return apiClient;
	}

}
