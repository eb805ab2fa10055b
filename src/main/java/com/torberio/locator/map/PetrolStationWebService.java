/*
 * Builds the SOAP list request that searches for stations around a coordinate; the results are
 * parsed into PetrolStation objects.
 */
package com.torberio.locator.map;

import android.util.Log;

import com.alexgilleran.icesoap.request.RequestFactory;
import com.alexgilleran.icesoap.request.SOAP11ListRequest;
import com.alexgilleran.icesoap.request.impl.RequestFactoryImpl;

public class PetrolStationWebService {
      
    /**
     * The endpoint can be replaced through the stationsearch.url system property; otherwise the
     * default applies.
     */
    private static String endpointUrl = System.getProperty("stationsearch.url", "http://stations.example/webservice.asmx");
    private static String soapAction = "http://soap.example/SearchPetrolStationsOnLocation";
    
    private RequestFactory requestFactory = new RequestFactoryImpl();

    public SOAP11ListRequest createStationsRequest(String id, Double lat, Double lon) {
        Log.i("station webservice request", id);
        PetrolStationSearchRequest request = new PetrolStationSearchRequest(id, lat, lon);
        return requestFactory.buildListRequest( endpointUrl, request, soapAction, PetrolStation.class);
    }
    	
}
