package com.torberio.locator.places;

import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Asyncronous task to execute search places by category
 *
 */
public class PlacesRequest extends AsyncTask {
	
    public static String referenceKey = "reference";
    public static String nameKey = "name";
    public static String vicinityKey = "vicinity";

    private List resultListeners;
    private String placeType;
    private Location location;

    /**
     * location stays null until startSearch sets it. Executing the task without startSearch makes
     * searchPlaces fail inside its catch and deliver null, so no listener is called.
     */
    public PlacesRequest(){

        this.resultListeners = new ArrayList();
        this.placeType = "gas_station";
        location = null;
    }

		protected PlacesList searchPlaces(Double... params) {
        PlacesList result = null;
        try {
        	double radius = params[0];
        	// A radius that is not positive falls back to 20000.0. For example, 0 or -5 both
        	// become 20000.0.
        	if (radius <= 0)
        		radius = 20000.0;
            PlacesClient client = new PlacesClient();

            result = client.searchPlaces(location.getLatitude(), location.getLongitude(), radius, placeType, PlacesClient.getTimeBasedKey());
        } catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * start search of google places
     *
     * @param location current location
     * @param radius the vicinity range for search
     * @param type the type of search for google places
     */
    public void startSearch(Location location, double radius, String type) {
        // type may be null to search places of any type.
        this.placeType = type;
        this.location = location;
            // A task instance runs only once. A second startSearch makes execute throw
            // IllegalStateException, which is logged and ignored, although placeType and location
            // have already been overwritten.
            try {
                this.execute(new Double[]{Double.valueOf(radius)});
            } catch (IllegalStateException e){
                Log.i("PlacesRequest", e.getMessage());
            }

    }

    protected void deliverResults( PlacesList data){

        if (data == null)
            return;

        // Listeners get the list whatever the status, even when it is empty. The status is only
        // logged.
        if (data.results != null) {
            for(PlacesResultListener pl : (List<PlacesResultListener>)resultListeners){
                pl.onPlacesResult(data);
            }
        }

        final String status = data.status;

        if (status != null) {

            if (status.equals("OK")) {
                Log.i("PlacesRequest", "Successfully got places.");
            } else if (status.equals("ZERO_RESULTS")) {
                Log.d("PlacesRequest", "Sorry no places found. Try to change the types of places");
            } else if (status.equals("UNKNOWN_ERROR")) {
                Log.e("PlacesRequest", "Sorry unknown error occured.");
            } else if (status.equals("OVER_QUERY_LIMIT")) {
                Log.e("PlacesRequest", "Sorry query limit to google places is reached");
            } else if (status.equals("REQUEST_DENIED")) {
                Log.e("PlacesRequest", "Sorry error occured. Request is denied");
            } else if (status.equals("INVALID_REQUEST")) {
                Log.e("PlacesRequest", "Sorry error occured. Invalid Request");
            } else {
                Log.e("PlacesRequest", "Sorry error occured.");
            }
        }
    }

    public void addResultListener(PlacesResultListener prl){
        this.resultListeners.add(prl);
    }

    // This method is invoked on a background thread, so we can't do UI
    // operations in here.
    // The specified parameters are the parameters passed to execute()
    @Override
    protected PlacesList doInBackground(Object... params) {
        return searchPlaces((Double[]) params);
    }

    // This method is invoked on the main UI thread, so we can do UI
    // operations in here.
    @Override
    protected void onPostExecute(Object result) {

        deliverResults( (PlacesList) result);
    }
}
