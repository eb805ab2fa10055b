package com.torberio.locator.map;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MarkerMapFragment extends BaseMapFragment implements
		OnInfoWindowClickListener, OnMarkerClickListener, OnMapReadyCallback,
		LocationContextListener, ConnectionFailureListener,
		TankerAppearanceListener, TankerDoneListener, ItemsUpdateListener,
		LocationUpdateListener {

	private final String logTag = MarkerMapFragment.class.getSimpleName();
	/**
	 * This field is static, so all instances share one listener, and setPositionListener replaces
	 * any previous one.
	 */
	private static PositionListener positionListener = null;
	private RecentLocationCache locationCache = null;
	private LocatorController locatorController = null;
	private boolean firstResume = true;

	public MarkerMapFragment() {
	}

	public MarkerMapFragment(int ressourceID, int map_containerID) {
		super(ressourceID, map_containerID);
	}

	public static BaseMapFragment newInstance(String text, int ressourceID,
			int containerID) {

		MarkerMapFragment fragment = new MarkerMapFragment(ressourceID,
				containerID);

		Bundle args = new Bundle();
		args.putString("msg", text);
		args.putInt("ressourceID", ressourceID);
		args.putInt("map_containerID", containerID);

		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Facilitates callback which is called when any of stations displayed on
	 * google fragment is being clicked.
	 * 
	 */
	private void notifyPositionSelected(LatLng latLng) {
		// With no listener set, position events are dropped.
		if (positionListener != null) {
			positionListener.onPositionSelected(latLng);
		}
	}

	private void notifyLastTankplaceClicked() {
		if (positionListener != null) {
			positionListener.onPositionCleared();
		}
	}

	@Override
	public void onAdvertisingAppearance() {

		Log.i(logTag, "onAdvertisingAppearance");
		if (advertisingLoader != null) {
			advertisingLoader.showAd();
		}
	}

	@Override
	public void onView(View v) {

		// fiddling with the layout, just making progress bar putting at the
		// center
		View layout = (View) progressBar.getParent();
		// Assumes the progress bar's parent sits inside a RelativeLayout; otherwise this cast
		// fails.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout
				.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_IN_PARENT); // centered
		layout.setLayoutParams(params);

		// get_myLastTankplace_button could be pressed and request for
		// collection
		// of location is to generate.
		Button get_myLastTankplace_button = (Button) v
				.findViewById(R.id.get_myLastTankplace_button);
		get_myLastTankplace_button.setOnClickListener(this);
	}

	/**
	 * Moves the camera of the map to the given position.
	 * 
	 */
	public void showPosition(LatLng position) {

		// move camera to provided position.
		if (locatorController != null && map != null) {
			locatorController.moveCameraToLatLng(map, position);
		}
	}

	/**
	 * From location context we just tell to marker renderer to initialize it
	 * self, here we need markers and it has.
	 * 
	 * @param locationContext
	 *            the location context received
	 */
	@Override
	public void onLocationContext(LocationContext locationContext) {

		// The controller is fetched with the application context and no map.
		locatorController = LocatorController.getInstance(App.getAppContext(),
				null);
		this.rootView.invalidate();
	}

	/**
	 * defines a call back for app where position related events can occur -
	 * position is cleared. - position is selected.
	 */
	public void setPositionListener(PositionListener listener) {
		MarkerMapFragment.positionListener = listener;
	}

	@Override
	public void onItemsUpdated() {

		hideLoading();
	}

	@Override
	protected boolean ensureMapReady() {

		// user will not see map, will see only progress bar.
		if (map == null) {
			// Without a map this shows the error state and returns false. Otherwise it shows
			// loading and returns true.
			super.showLoadError(); // display load error symbol
			Toast.makeText(rootView.getContext(), "map_not_ready",
					Toast.LENGTH_SHORT).show();
			// if map is not ready to use return false, user
			// cant use this functionality for now
			return false;
		}
		super.showLoading();
		return true;
	}

	@Override
	public void onConnectionFailure() {
		this.showLoadError();
	}

	@Override
	public void onTankerAppearance() {
		showLoading();
	}

	@Override
	public void onTankerDone() {
		stopLoading();
	}

	@Override
	public void onRefreshRequested() {
		Log.i(logTag, "onMachineControlItemAppereance signal received");

		// create location cache and register for location changes

		this.locationCache = RecentLocationCache
				.getInstance(rootView.getContext());
		this.locationCache.addListener(this);
	}

	/**
	 * Reads ressourceID and map_containerID from the fragment arguments.
	 * 
	 **/

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		setRetainInstance(true);

		setResourceId(getArguments().getInt("ressourceID"));
		setContainerId(getArguments().getInt("map_containerID"));
	}

	@Override
	public void onClick(View v) {

		// clicked button ID
		Log.i(logTag, "Button being clicked Id= " + v.getId());

		switch (v.getId()) {

		case R.id.get_myLastTankplace_button:

			// The last-tankplace button clears the selected position instead of selecting one.
			notifyLastTankplaceClicked();
			break;
		}
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Info window clicks and marker clicks both report the marker position.
		notifyPositionSelected(marker.getPosition());
	}

	/**
	 * Creates the marker renderer for the ready google map and initializes it.
	 * 
	 * @param m
	 *            the ready google map
	 * 
	 **/

	@Override
	public void onMapReady(GoogleMap m) {
		map = m;
		locatorController = LocatorController.getInstance(rootView.getContext(), m);

		Log.i(logTag, "Ceremony master speech about rendering location");

		locatorController.initialize(m, null, this);
	}

	/**
	 * Notifies the position listener of the clicked marker's position.
	 * 
	 **/

	@Override
	public boolean onMarkerClick(Marker marker) {

		notifyPositionSelected(marker.getPosition());
		// Return false so that we don't consume the event
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {

		// on the first resume, pause is called once beforehand
		if (firstResume) {
			this.onPause();
			firstResume = false;
		}

		super.onResume();

		// Skipped while no map is available.
		if (map != null) {

			locatorController = LocatorController.getInstance(
					rootView.getContext(), map);

			locatorController.updateMapState(map, null);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			outState.putInt("ressourceID", resourceId);
			outState.putInt("map_containerID", containerId);
		}
	}

}
