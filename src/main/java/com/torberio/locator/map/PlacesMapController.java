/*
 * Drives the search for nearby gas stations and feeds the results into the shared places and photo
 * caches. requestPlacesAround skips the search when the places cache reports the area as crowded.
 * Otherwise a PlacesLocationAdapter searches and answers through onPlacesResult, which caches and
 * saves the places, tells each PlaceUpdateListener, and starts a photo load that ends in
 * onPlacePhotosLoaded. Station lists that arrive at onStationsReceived are cached the same way and
 * then start a detail load for the cache's heartbeat places.
 */
package com.torberio.locator.map;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.torberio.locator.places.PlacePhotosListener;
import com.torberio.locator.places.PlacesList;
import com.torberio.locator.places.PlacesListener;
import com.torberio.locator.places.PlacesResultListener;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Creating a points for Google Map
 */
public class PlacesMapController implements StationsReceivedListener, PlacesListener, PlacePhotosListener, PlacesResultListener {

    private static PlacesMapController instance;
    protected static final String TAG = PlacesMapController.class.getSimpleName();

    /**
     * Set to the application context by the first getInstance, before the constructor runs; the
     * constructor reads it as this.context.
     */
    private static Context context;
    /**
     * 0 means not read yet; the first getInstance loads it from LOCATOR_DISTANCE, and every later
     * search reuses it.
     */
    private static double searchDistance = 0;
    private PlacesCache placesCache = null;
    private GoogleMap map = null;
    private RecentLocationCache recentLocationCache = null;
    /**
     * Public, so it can be replaced or nulled from outside; requestPlacesAround rebuilds it when
     * it is null.
     */
    public PlacesLocationAdapter gasStationLoader = null;
    private PhotosCache photosCache = null;
    private PetrolStationPlaces photoLoader = null;
    /**
     * A raw list filled only by addListener, so every element is a PlaceUpdateListener; a listener
     * added twice is told twice.
     */
    private List listeners = new ArrayList();
    private PlacesListAdapter placeDetailsLoader;

    /**     *
     * Constructor: Creating an object contain set place
     * @params context, GoogleMap.
     */
    public PlacesMapController(Context context, GoogleMap map) {
        this.map = map;

        gasStationLoader = new PlacesLocationAdapter();
        gasStationLoader.addResultListener(this);

        placesCache = PlacesCache.getInstance(context);
        placesCache.addListener(this);

        // this.context is the static field, not the parameter; the two are the same object when
        // the controller is built through getInstance.
        photosCache = PhotosCache.getInstance(this.context);
    }

    /**     *
     * getInstance() Creating a data for Google Map
     * @params context, GoogleMap.
     * @return instance
     */
    public static synchronized PlacesMapController getInstance(Context context, GoogleMap map) {
        if (instance == null) {
            PlacesMapController.context = context.getApplicationContext();
            if (searchDistance == 0) {
                searchDistance = PlacesMapController.context.getResources().getInteger(R.integer.LOCATOR_DISTANCE);
            }
            instance = new PlacesMapController(PlacesMapController.context, map);
        }

        return instance;
    }

    /**     *
     * Notifying the places was cleared in list
     */
    private void notifyPlacesCleared() {
        for (Object l: listeners) {
            ((PlaceUpdateListener)l).onPlacesCleared();
        }
    }

    /**     *
     * Notifying that places was loaded
     * @params List
     */
    private void notifyPlacesLoaded(List places) {
        for (Object l: listeners) {
            ((PlaceUpdateListener)l).onPlacesLoaded();
        }
    }

    void requestPlacesAround(Location location) {
        if (gasStationLoader == null) {
            gasStationLoader = new PlacesLocationAdapter();
            gasStationLoader.addResultListener(this);
        }
        // A crowded area produces onPlacesCleared instead of a search, so listeners still hear
        // back.
        if(!placesCache.isCrowded(location, searchDistance, "gas_station")) {
            gasStationLoader.startSearch(location, searchDistance, "gas_station");
        } else {
            notifyPlacesCleared();
        }
    }

    public void addListener(PlaceUpdateListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onPlacesResult(PlacesList placesList) {
        if (placesList != null) {
            // results must be non-null here; an empty list only logs the status and changes
            // nothing.
            if(placesList.results.size() == 0) {
                Log.i(TAG, "onPlaceAppearance without success "+placesList.status);
            } else {
                Log.i(TAG, "onPlaceAppearance amount of: "+placesList.results.size());
                placesCache.addAll(placesList.results);
                // Saved right after the merge, so the stored copy already holds this result when
                // listeners are told.
                placesCache.savePlaces();
                notifyPlacesLoaded(placesList.results);
                // a task runs only once, so each result gets its own photo loader
                photoLoader = new PetrolStationPlaces();
                photoLoader.addListener(this);
                photoLoader.execute(new List[]{placesList.results});
            }
        }
    }

    @Override
    public void onStationsReceived(List places) {
        if(places != null && places.size() != 0) {
            placesCache.addAll(places);
            placesCache.savePlaces();
            notifyPlacesLoaded(places);
            // A null heartbeat list skips the detail load.
            ArrayList heartbeatPlaces = placesCache.getHeartbeatPlaces();
            if(heartbeatPlaces != null) {
                placeDetailsLoader = new PlacesListAdapter();
                placeDetailsLoader.addListener(this);
                // subList over the whole range passes a view of the list, not a copy.
                placeDetailsLoader.startLoading(heartbeatPlaces.subList(0, heartbeatPlaces.size()));
            }
        }
    }
    @Override
    public void onPlacePhotosLoaded(List photos) {
        // photos must be non-null, since its size is read first.
        Log.i(TAG, "onPlacePhotoAppearance amount of: "+photos.size());
        photosCache.addAll(photos);
        photosCache.reload();
    }

    @Override
    public void onPlacesFound(List places) {
        Log.i(TAG, "onPlaceDetailsAppearance: "+places.size());
        placesCache.applyPhoneNumbers(places);
    }
}
