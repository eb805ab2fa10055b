package com.torberio.locator.map;

import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMyLocationButtonClickListener;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocationMapFragment extends BaseMapFragment implements
		ConnectionCallbacks, OnConnectionFailedListener, LocationListener,
		OnMyLocationButtonClickListener {

	/**
	 * Shared by every instance. It asks for updates about every 5000 ms, accepts them as often as
	 * every 16 ms, and uses high-accuracy priority. It is used only when updates are requested in
	 * onConnected.
	 */
	private static final LocationRequest locationRequest = LocationRequest.create().setInterval(5000).setFastestInterval(16).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	/**
	 * This list is static, so observers added through any instance get notified by every instance
	 * and stay registered when the fragment is recreated. Entries are cast to LocationObserver
	 * when notified.
	 */
	private static List listeners = new ArrayList(); // observer for location found action
	private RecentLocationCache locationCache = null;
	private GoogleApiClient googleApiClient;
	TextView messageText;
	private TextView starSymbolView;
	boolean waitingForLocation = false;
	private final String logTag = LocationMapFragment.class.getSimpleName();

	// This font is used to display the progress of loading GPS location.
	private final Typeface digitalFont = Typeface.createFromAsset(App
			.getAppContext().getAssets(), "fonts/digital-7.ttf");

	// this font is used to display star symbols.
	private final Typeface starFont = Typeface.createFromAsset(App
			.getAppContext().getAssets(), "fonts/stars.ttf");

	/**
	 * Needed for recreation by the framework; the ids are then read from the arguments.
	 */
	public LocationMapFragment() {

	}

	public LocationMapFragment(int ressourceID, int map_containerID) {
		super(ressourceID, map_containerID);
	}

	public static BaseMapFragment newInstance(String text,
			int ressourceID, int containerID) {
		// The ids go both to the constructor and into the arguments. When the framework recreates
		// the fragment through the no-argument constructor, onActivityCreated restores them from
		// the arguments.
		LocationMapFragment fragment = new LocationMapFragment(ressourceID,
				containerID);

		Bundle args = new Bundle();
		args.putString("msg", text);
		args.putInt("ressourceID", ressourceID);
		args.putInt("map_containerID", containerID);

		fragment.setArguments(args);
		return fragment;
	}

	// notify observer for location found
	private void notifyLocationFound(Location location) {
		for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
			LocationObserver l = (LocationObserver) iterator.next();
			l.onLocationFound(location);
		}
	}

	private void notifyLocationRefreshed(Location location) {
		for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
			LocationObserver l = (LocationObserver) iterator.next();
			l.onLocationRefreshed(location);
		}
	}

	private void showLastKnownLocation(View v) {
		Location location;
		waitingForLocation = true;
		showLoading();
		// While the client is not connected, nothing is fetched. waitingForLocation stays true, so
		// a later onConnected still starts updates.
		if (googleApiClient.isConnected()) {

			// get my location from last known location
			location = LocationServices.FusedLocationApi
					.getLastLocation(googleApiClient);

			// did location detected or not
			if (locationCache == null) {
				// The cache is created lazily on first use, from the clicked view's context.
				locationCache = RecentLocationCache.getInstance(v.getContext());
			}
			if (location != null) {
				stopLoading();
				waitingForLocation = false;
				// does put location to cache. It enables other maps to use this
				// location.
				locationCache.setCurrentLocation(new LocationContext(location,
						null));
				// Unlike showMyLocation, this does not move the camera and calls
				// onLocationRefreshed rather than onLocationFound.
				notifyLocationRefreshed(location);
			} else
				showLoadError();
		}

		hideLoading();
	}

	@Override
	public void onAdvertisingAppearance() {
		Log.i(logTag, "onAdvertisingAppearance");
		try {
			advertisingLoader.showAd();
		} catch (Exception ex) {
			// Any failure while showing the advertisement is only logged.
			Log.i(logTag, ex.getMessage());
		}
	}

	@Override
	public void onView(View v) {
		messageText = (TextView) v.findViewById(R.id.message_text);
		messageText.setTypeface(digitalFont);

		googleApiClient = new GoogleApiClient.Builder(v.getContext())
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();

		// get_my_location_button could be pressed and request for last known
		// location is to generate.
		 Button getMyLocationButton = (Button) v.findViewById(R.id.get_my_location_button);
		 // All three buttons report to onClick in this fragment.
		 getMyLocationButton.setOnClickListener(this);

		// get_myLastTankplace_button could be pressed and request for collection of location is to generate.
		Button get_myLastTankplace_button = (Button) v.findViewById(R.id.get_myLastTankplace_button);
		get_myLastTankplace_button.setOnClickListener(this);

		// button could be pressed and request for sending log file is to
		// generate.
		Button SendLogFile_Button = (Button) v.findViewById(R.id.sendLogFile_button);
		SendLogFile_Button.setOnClickListener(this);

		// Lets map know that progress bar can be filled by progress update
		// regulated internally by GulliverProgressBar.
		// With this a decoupled interaction is implemented between
		// GulliverProgressBar and its client.
		progressBar.setVisibility(View.INVISIBLE);
		// The listener writes into messageText, so messageText must be assigned before this
		// registration.
		GulliverProgressBar.setOnProgressUpdateListener(new MessageTextProgressListener(this));

		// star symbol is displayed with its own font.
		starSymbolView = (TextView) v.findViewById(R.id.StarSymbol);
		starSymbolView.setTypeface(starFont);

		// hides loading indicator.
		hideLoading();
	}

	/**
	 * this facilitates the call back for location found.
	 * 
	 * It isnt mandatory for class which implements this function tobe
	 * registered. It isnt mandatory for our google map app to work.
	 * 
	 * @param la observer to register
	 */
	public void addListener(LocationObserver la) {
		listeners.add(la);
	}

	/**
	 * 
	 * Reads ressourceID and map_containerID from the fragment arguments.
	 * 
	 **/
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// Requires the fragment to come from newInstance. Otherwise getArguments() is null and
		// reading the ids fails.
		setRetainInstance(true);

		setResourceId(getArguments().getInt("ressourceID"));
		setContainerId(getArguments().getInt("map_containerID"));
	}

	@Override
	public void onClick(View v) {
		// clicked button ID
		Log.i(logTag, "Button being clicked Id= " + v.getId());

		switch (v.getId()) {
		case R.id.get_my_location_button:
        	showMyLocation(v);
			break;
		case R.id.get_myLastTankplace_button:
        	showLastKnownLocation(v);
			break;
		case R.id.sendLogFile_button:
			sendLogFile(v);
			break;
		}

	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Updates are requested only if a location request was started before the connection
		// completed. Connecting alone requests nothing.
		if (waitingForLocation) {
			super.stopLoading();
			LocationServices.FusedLocationApi.requestLocationUpdates(
					googleApiClient, locationRequest, this);
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onLocationChanged(Location location) {
		// The delivered location itself is not used; only the loading indicator changes.
		if (waitingForLocation) {
			stopLoading();
			hideLoading();
		} else
			showLoadError();
	}

	/**
	 * Stores the google map reference and enables the my-location layer.
	 * 
	 * @param m
	 *            the ready google map
	 * 
	 **/
	@Override
	public void onMapReady(GoogleMap m) {

		// make local reference to google map in order to use all of its other
		// properties.
		map = m;
		map.setMyLocationEnabled(true);
		map.setOnMyLocationButtonClickListener(this);
	}

	/**
	 * Returning false lets the map still run its default centring on the user's position.
	 */
	@Override
	public boolean onMyLocationButtonClick() {
		// Return false so that we don't consume the event
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with connect in onResume. While paused, both location methods skip the lookup and
		// only toggle the loading indicator.
		googleApiClient.disconnect();
	}

	@Override
	public void onResume() {
		super.onResume();
		googleApiClient.connect();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// Saved under the same keys that the arguments use.
			outState.putInt("ressourceID", resourceId);
			outState.putInt("map_containerID", containerId);
		}
	}

	public void sendLogFile(View v) {

		StringBuilder sb = ((App) App.getAppContext()).sendLogFile();
		// A null result means there is nothing to send, and no intent is started.
		if (sb != null) {

			Intent i = new Intent(Intent.ACTION_SEND);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
			String subject = "com.torberio.locator.CNG log file";
			i.putExtra(Intent.EXTRA_SUBJECT, subject);
			String filepath = Environment.getExternalStorageDirectory() + "/" + "com.torberio.locator.CNG" + "/";
			final String filename = "ApplicationLog.bin";
			i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filepath + filename));
			// at most the first 520 characters of the log go into the mail body
			int debugMsgLen = Math.min(sb.length(), 520);
			// With Math.min the end index never passes the builder's length, so a 300-character
			// log is sent whole.
			i.putExtra(Intent.EXTRA_TEXT, sb.substring(0, debugMsgLen));
			try {
				// If no activity can start, the failure is logged and not rethrown.
				startActivity(Intent.createChooser(i, "Send Email"));
			} catch (Exception ex) {
				Log.e(logTag, "Activity of sendig e-mail with log file attached didnt started. Details: " + ex.getMessage());
			}
		}
	}

	public void showMyLocation(View v) {
			Location location;
			waitingForLocation = true;
			showLoading();
			if (googleApiClient.isConnected()) {

				// get my location from last known location
				location = LocationServices.FusedLocationApi
						.getLastLocation(googleApiClient);

				// did location detected or not
				if (locationCache == null) {
					locationCache = RecentLocationCache
							.getInstance(rootView.getContext());
				}
				if (location != null) {
					stopLoading();
					waitingForLocation = false;
					// does put location to cache. It enables other maps to use
					// this location.
					locationCache.setCurrentLocation(new LocationContext(
							location, null));
					// Creating a LatLng object for the current location and
					// moving the map
					LatLng latLng = new LatLng(location.getLatitude(),
							location.getLongitude());
					// Zoom level 10 around the last known position.
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,
							10.0F));
					// The view is refreshed after the camera move and before observers are
					// notified.
					refreshView(rootView);
					notifyLocationFound(location);
				} else
					showLoadError();
			}
			hideLoading();
		}
	}
