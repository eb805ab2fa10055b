/*
 * Loads petrol stations near a location from a SOAP web service and draws them on a Google map.
 * loadStations sends the request. PetrolStationObserver then fills the shared station cache and,
 * once a map is set, calls addMarkersToMap. That method places one marker per station at the
 * user's position, animates it to the station and fits the camera to all station positions.
 * updateMap can redraw from the cache at any time.
 */
package com.torberio.locator.map;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.alexgilleran.icesoap.observer.SOAP11ListObserver;
import com.alexgilleran.icesoap.request.SOAP11ListRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class PetrolStationMapper {

	/**
	 * Package-visible so PetrolStationObserver can add to the cache and wait for a map.
	 */
	PetrolstationCache stationCache = null;
	GoogleMap map = null;
	private RecentLocationCache locationCache = null;

	private List<PetrolStationListener> listeners = new ArrayList<PetrolStationListener>();
    private SOAP11ListObserver observer = new PetrolStationObserver( this);
	
	/**
	 * The installation id, sent as the first argument of every station request.
	 */
	private static String apiKey;
	static private Context appContext;	
	static private PetrolStationMapper instance=null;
	
	/**
	 * Only the first call creates the instance. Its map is kept unless updateMap later supplies
	 * another.
	 */
	public static synchronized PetrolStationMapper getInstance( 
			Context context,
			GoogleMap map) 
	{
		if (instance == null) {
			appContext = context.getApplicationContext();
			instance = new PetrolStationMapper(appContext, map);
		}
		return instance;
	}

	public PetrolStationMapper(Context context, GoogleMap map) {
		this.map = map;
		PetrolStationMapper.apiKey = InstallationId.getInstallationId(context);
	}	
	
    /**
     * Fits the camera to the stations, where the markers end their move. Without any, the camera
     * stays.
     */
    private static void fitCameraToMarkers(ArrayList<LatLng> stations, GoogleMap map) 
    {
        // LatLngBounds.Builder.build throws when no point was included, so an empty list returns
        // first.
        if (stations.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng station : stations) {
            builder.include(station);
        }
        LatLngBounds bounds = builder.build();
        int padding = 0; // offset from edges of the map in pixels
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        map.animateCamera(cu);     
	}
	
	public void addMarkersToMap() {	  

		// There is nothing to draw until a load has created and filled the cache.
		if (stationCache==null || stationCache.size()==0) return;
		if (this.locationCache==null) {
			this.locationCache = RecentLocationCache.getInstance( appContext);
		}
		
        // Every marker starts at this position, so it must be known. Any exception for a station,
        // including a failed coordinate parse, is logged and the loop goes on.
        LocationContext ownPosition = this.locationCache.getCurrentLocation();	    
	      
        ArrayList<LatLng> listofStations = new ArrayList<LatLng>();
		
		for (PetrolStation station : (List<PetrolStation>) stationCache) {
			try {
				double lon = station.getLongitude();
				double lat = station.getLatitude();
				
			    Marker marker =
			    		map.addMarker( new MarkerOptions()
			            .position( new LatLng( ownPosition.getLatitude(), ownPosition.getLongitude()))
			            .title( station.getProvider()));
			    
			    // The end position, not the start, is collected for the camera bounds.
			    listofStations.add(new LatLng( lat, lon));
			    
		        // Begin move from starting position
		        MarkerAnimator.animateMarker( marker, new LatLng( lat, lon), new LinearLatLngInterpolator());
					        
			} catch (Exception e) {
				Log.e("PetrolStationMapper", "station not drawn: " + e);
			}		
		}
		
		fitCameraToMarkers( listofStations, this.map);
	}
	
	/**
	 * Results arrive later through the observer. Exceptions raised while building or sending the
	 * request are caught here and logged.
	 */
	void loadStations(Location location) {

		if(this.stationCache==null) {
			this.stationCache = PetrolstationCache.getInstance( appContext);
		}
		this.stationCache = PetrolstationCache.getInstance( appContext);
		PetrolStationWebService webService = new PetrolStationWebService();
        try {
			SOAP11ListRequest<PetrolStation> request = webService
					.createStationsRequest(apiKey, location.getLatitude(), location.getLongitude());
			request.execute(this.observer);
		} catch (Exception e) {
			Log.e("PetrolStationMapper", "stations not requested: " + e);
		}	
	}
	
    public void updateMap( GoogleMap map) 
    {
    	// A null map keeps the current one, which lets callers redraw without holding a map.
    	if (map != null) {
    		this.map = map;
    	}
		addMarkersToMap();
    }

    public void addListener(PetrolStationListener listener)
    {
    	listeners.add( listener);
    }
}
