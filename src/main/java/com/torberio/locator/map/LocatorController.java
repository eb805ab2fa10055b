/*
 * Central singleton that ties the map screen to location, place and station loading and to a bound
 * geofence service. getInstance builds it once with the application context, registers a broadcast
 * receiver and binds the service. initialize then attaches one MarkerMapFragment as the target of
 * all UI callbacks and runs updateMapState, which moves the camera and starts station, place and
 * search requests for the cached current location. Loader callbacks call refreshLocation, which
 * asks the UI to refresh and posts a delayed restart of the geofence service. When the geofence
 * reports status 2, the cached location is replaced by the latest fix and every search is rerun
 * around it.
 */
package com.torberio.locator.map;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LocatorController implements
		ConnectionCallbacks,
		OnConnectionFailedListener,
		LocationContextListener,
		PetrolStationListener,
		PlaceUpdateListener,
		MarkersListener,
		StationDataListener
{
	
	/**
	 * Delay for each task posted by scheduleTask: 5 seconds, that is 5000 ms.
	 */
	private static final long RELOAD_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(5);

	private RecentLocationCache locationCache = null;
	private LocationTracker lastLocationProvider;
	private SimulatedLocationSource simulatedLocationSource = null;
	private final String TAG = LocatorController.class.getSimpleName();
	/**
	 * These lists are filled only through the add methods. initialize removes the previous map
	 * handler from the four lists before adding the new one, so one handler is not notified twice.
	 */
	private List<TankerAppearanceListener> tankerAppearanceListeners = new ArrayList<TankerAppearanceListener>();	
	private List<TankerDoneListener> tankerDoneListeners = new ArrayList<TankerDoneListener>();
	private List<ConnectionFailureListener> connectionFailureListeners = new ArrayList<ConnectionFailureListener>();
	private List<ItemsUpdateListener> itemsListeners = new ArrayList<ItemsUpdateListener>();
	/**
	 * A single slot rather than a list; refreshLocation does nothing while it is null.
	 */
	private LocationUpdateListener locationUpdateListener = null;
	/**
	 * Created without a looper argument, so it posts to the looper of the thread that constructed
	 * the controller.
	 */
	private final Handler handler = new Handler();
	
	private PlacesMapController placesController;
	private StationsMapController stationsController;
	private PetrolStationMapper petrolStationMapper;
	private GeofenceBroadcastReceiver geofenceReceiver;
	private GeofenceServiceConnection serviceConnection;
	
	static private Context appContext;
	static private LocatorController instance=null;
	private MarkerMapFragment mapEventHandler;
	private GoogleApiClient apiClient;
	
	/**
	 * Returns the one shared controller. Only the first call's context and map are used; later
	 * arguments are ignored. Synchronized so two threads cannot build two instances.
	 */
	public static synchronized LocatorController getInstance(
			Context context, GoogleMap map) 
	{
		if (instance == null) {
			appContext = context.getApplicationContext();
			instance = new LocatorController(appContext, map);
			// Receiver and service binding are set up here rather than in the constructor, so only
			// the singleton gets them; serviceConnection stays null otherwise.
			instance.registerGeofenceReceiver();
			instance.bindGeofenceService();
		}
		return instance;
	}

	/**
	 * Registers this controller with the places, stations, petrol station and location cache
	 * singletons, whose callbacks then reach the listener methods below, and starts connecting a
	 * Location Services client.
	 */
	public LocatorController(Context context, GoogleMap map) {
		placesController = PlacesMapController.getInstance(context, map);
		placesController.addListener(this);
		stationsController = StationsMapController.getInstance( context, map);
		stationsController.addListener(this);
		petrolStationMapper = PetrolStationMapper.getInstance( context, map);
		petrolStationMapper.addListener(this);
		locationCache = RecentLocationCache.getInstance(context);
		locationCache.addListener(this);
		apiClient = new GoogleApiClient.Builder(context)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();
		// connect is asynchronous; the outcome arrives later through onConnected,
		// onConnectionFailed or onConnectionSuspended.
		apiClient.connect();
		// The tracker is given the client built just above, so it has to be created after it.
		lastLocationProvider = LocationTracker.getInstance(context, apiClient);		
	}

	/**
	 * Each call posts a separate task and earlier posts are not removed, so several loader
	 * callbacks in a row lead to several delayed runs.
	 */
	private void scheduleTask(Runnable task) {
		handler.postDelayed(task, RELOAD_DELAY_MILLIS);
	}
	
    /**
     * Creates a 'delayed location' task that can be scheduled with a handler.
     * @param location Specifies the location passed to the geofence service.
     */
	private Runnable createLocationTask(Location location) {
		return new DelayedLocationTask(this, location);
	}
	
    /**
     * Moves the map camera to the specified target.
     */
	private void moveCameraTo(GoogleMap map, Location target) 
	{
        LatLng latlng = new LatLng(target.getLatitude(), target.getLongitude()); 
        // Zoom level 10 is the fixed zoom used both here and in updateMapState.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 10));
	}

    /**
     * The live list is iterated, so a listener must not add or remove listeners from inside
     * onItemsUpdated, or a ConcurrentModificationException is thrown.
     */
    private void notifyItemsListeners() 
    {
    	for (ItemsUpdateListener listener : itemsListeners) {
    		listener.onItemsUpdated();
    	}
    }
	
    /**
     * Asks the listener for a refresh and schedules a delayed start of the
     * geofence service at the current location.
     */
	private void refreshLocation() {
		// Without a refresh listener, which initialize sets, neither the refresh nor the delayed
		// geofence start happens.
		if (locationUpdateListener!=null) {
			locationUpdateListener.onRefreshRequested();
			LocationContext target = locationCache.getCurrentLocation();
			// The location is read now, not when the task runs 5 seconds later, so a later change
			// of the cache is not seen by this task.
			scheduleTask(createLocationTask(target));
		}
	}

	private void notifyConnectionFailed() {
		for (ConnectionFailureListener listener : connectionFailureListeners)
		{
			listener.onConnectionFailure();
		}
	}

	private void notifyTankerDone() {
		for (TankerDoneListener listener : tankerDoneListeners)
		{
			listener.onTankerDone();
		} 		
	}

	private void notifyTankerAppearance() {
		for (TankerAppearanceListener listener : tankerAppearanceListeners)
		{
			listener.onTankerAppearance();
		}
	}

	/**
	 * Listens on the application context for a single custom action and hands this controller to
	 * the receiver.
	 */
	private void registerGeofenceReceiver() {
		geofenceReceiver = new GeofenceBroadcastReceiver( this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.torberio.locator.CNG.GPS_STATE");
		App.getAppContext().registerReceiver(geofenceReceiver, intentFilter);
	}
	
	private void bindGeofenceService() {
        // BIND_AUTO_CREATE creates the service if needed; callers check getService for null before
        // using the connection.
        Intent intent = new Intent( App.getAppContext(), GeofenceService.class);
        serviceConnection = GeofenceServiceConnection.getInstance();
        App.getAppContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onGeofenceStarted() {
		Log.i(TAG, "geofence locator started");
	}

	@Override
	public void onGeofenceStatus(int status) {
		Log.i(TAG, "geofence locator status changed");
		// Only status 2, logged as a reached geofence, triggers work; other values are only
		// logged.
		if (status==2) {
			Log.i(TAG, "geofence REACHED");
			// Clears the current fences before new ones are started at the end of this branch.
			stopGeofenceService();
			// The device has moved: its fix becomes the current location.
			Location moved = lastLocationProvider.getLastLocation();
			if (moved != null) {
				locationCache.setCurrentLocation(new LocationContext(moved, null));
			}
			// Falls back to the previously cached location when the tracker has no fix.
			LocationContext location = locationCache.getCurrentLocation();	
			petrolStationMapper.loadStations(location);
			// The running places loader is cancelled and dropped before a new places request is
			// made around the new location.
			placesController.gasStationLoader.cancel(true);
			placesController.gasStationLoader=null;
			placesController.requestPlacesAround(location);
			// A finished station search cannot run again, so a new one is made.
			stationsController.gasStationRequester = null;
			stationsController.requestStationsAround(location);
			// Cache listeners are notified after all three searches have been started.
			locationCache.notifyListeners();
			startGeofenceService(location);
			// Passing null keeps the mapper's existing map and redraws markers from its current
			// station cache, which the new load refills later through the observer.
			petrolStationMapper.updateMap( null);
		}		
	}
	
	@Override
	public void onGeofenceError(String error) {
		Log.i(TAG, "geofence locator error");
	}

	@Override
	public void onGeofenceFinished() {
		Log.i(TAG, "geofence locator finished");
	}

	/**
	 * Sends the location to the bound service when it is connected, and in every case also starts
	 * the service with the coordinates as intent extras. A RemoteException from the binder is
	 * ignored and the start still happens. The location must not be null, since its coordinates
	 * are read for the intent.
	 */
	public void startGeofenceService(Location location) {
        try {
    		IGeofenceService service = this.serviceConnection.getService();
    		if (service!=null) {
            	service.updateLocation( location);
            }
		} catch (RemoteException e) {
			// do nothing
		}
        Log.i(TAG, "Starting the Geofence service");
        Intent i = new Intent( App.getAppContext(), GeofenceService.class);
        i.putExtra("StartLocationLat", location.getLatitude());
        i.putExtra("StartLocationLon", location.getLongitude());
        App.getAppContext().startService( i);		
	}

    /**
     * Updates the app UI.
     */
	public void updateMapState(GoogleMap map, Location target) 
	{
    	// mapEventHandler is null until initialize runs; before that, only a log line is written.
    	if (mapEventHandler==null) {
    		Log.i(TAG, "No ceremony no fun");
    	} else {
    		notifyTankerDone();	
    		
    		// A non-null target only skips this refresh. The camera and all searches below use the
    		// cached current location, not target.
    		if (target==null) {
    			Location location = lastLocationProvider.getLastLocation();
            	if (location!=null) {
            		locationCache.setCurrentLocation(new LocationContext(location, null));
            	}
    		}
            
    		// Tanker-done listeners are always notified first; tanker-appearance listeners are
    		// notified only when a map is passed.
    		if (map != null) {
    			notifyTankerAppearance();
    		}
    	
    		LocationContext targetPos = locationCache.getCurrentLocation();
    
    		//Update incase of null
    		if(targetPos == null) {
    			// With no known location there is nothing to search, but listeners are still told
    			// so the UI can update.
    			notifyItemsListeners();
    		} else {
    			
    			if (map != null) {			
        	        LatLng latlng = new LatLng(targetPos.getLatitude(), targetPos.getLongitude()); 
        	        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 10));
        		}
    			
    			// The three searches run whether or not a map was passed; only the map-specific
    			// steps below need one.
    			petrolStationMapper.loadStations(targetPos);
    			placesController.requestPlacesAround(targetPos);
    			stationsController.requestStationsAround( targetPos);
    			
    			if (map != null) {			
	                petrolStationMapper.updateMap( map);
	    			stationsController.setMap( map);
	    			// setMyLocationEnabled needs the location permission at runtime and throws
	    			// SecurityException without it.
	    			map.setMyLocationEnabled( true);
	    			map.setTrafficEnabled( true);
    			}
    			
    			notifyItemsListeners();            
    		}
    	}
	}
	
    /**
     * mapEventHandler must implement all five listener interfaces, or the casts throw
     * ClassCastException. It takes the place of the handler of an earlier call in the lists.
     */
    public void initialize( GoogleMap map, Location target, MarkerMapFragment mapEventHandler) {
    	// Removing the old handler has no effect on the first call, when this.mapEventHandler is
    	// still null.
    	tankerAppearanceListeners.remove(this.mapEventHandler);
    	tankerDoneListeners.remove(this.mapEventHandler);
    	connectionFailureListeners.remove(this.mapEventHandler);
    	itemsListeners.remove(this.mapEventHandler);
    	this.mapEventHandler = mapEventHandler;
    	addTankerAppearanceListener( (TankerAppearanceListener) this.mapEventHandler);
		addTankerDoneListener( (TankerDoneListener) this.mapEventHandler);
		addConnectionFailureListener( (ConnectionFailureListener) this.mapEventHandler);
    	addItemsListener( (ItemsUpdateListener) this.mapEventHandler);
		setLocationUpdateListener( (LocationUpdateListener) this.mapEventHandler);
		// The fragment also becomes the map's marker and info-window click listener. Unlike
		// updateMapState, these calls need a non-null map.
		map.setOnMarkerClickListener(mapEventHandler);
		map.setOnInfoWindowClickListener(mapEventHandler);
    	updateMapState( map, target);    	
    }

	/**
	 * Moves the map camera to the given position.
	 * @param map the map whose camera is moved
	 * @param pos the LatLon position to move to
	 */
	public void moveCameraToLatLng(GoogleMap map, LatLng pos) {
		// The provider string only fills the required Location constructor argument; moveCameraTo
		// reads nothing but the coordinates.
		Location l = new Location("a");
		l.setLatitude(pos.latitude);
		l.setLongitude(pos.longitude);
		moveCameraTo(map, l);		
	}	
	
	@Override
	public void onLocationContext(LocationContext location) {
		Log.i(TAG, "onCurrentLocationChanged");
	}
	
    public void addConnectionFailureListener(ConnectionFailureListener listener)
	{
		this.connectionFailureListeners.add(listener);
	}
	
	public void addTankerAppearanceListener(TankerAppearanceListener listener) 
	{
		this.tankerAppearanceListeners.add(listener);
	}
	
	public void addTankerDoneListener(TankerDoneListener listener) 
	{
		this.tankerDoneListeners.add(listener);
	}
	
	public void addItemsListener(ItemsUpdateListener listener) 
	{
		this.itemsListeners.add(listener);
	}
	
	public void setLocationUpdateListener(LocationUpdateListener listener) 
	{
		locationUpdateListener = listener;
	}
	
	@Override
	public void onPlacesLoaded() {
		Log.i(TAG, "onPlacesItemsAppearance");
		refreshLocation();
	}

	@Override
	public void onPlacesCleared() {
		Log.i(TAG, "onPlacesItemsDone");
		refreshLocation();   		
	}

	@Override
	public void onMarkersRemoved() {
		Log.i(TAG, "onTankerItemsAppearance");
		refreshLocation();
	}

	@Override
	public void onMarkersCleared() {
		Log.i(TAG, "onTankerItemsDone");
		refreshLocation();
	}

	/**
	 * Only clears the service's fences through the binder. The service itself is not stopped, and
	 * nothing happens while it is unbound.
	 */
	public void stopGeofenceService() {
        try {
    		IGeofenceService service = this.serviceConnection.getService();
    		if (service!=null) {
    	        Log.i(TAG, "Stop the Geofence service");
        		service.clearFences();
            }
		} catch (RemoteException e) {
			// do nothing
		}		
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.i(TAG, "onConnected event of the GoogleApiClient");		
	}

	/**
	 * Failure and suspension are reported the same way, to every registered
	 * ConnectionFailureListener.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		notifyConnectionFailed();		
	}

	@Override
	public void onConnectionSuspended(int cause) {
		notifyConnectionFailed();		
	}
	
}
