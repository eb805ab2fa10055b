/*
 * Hosts a Google map inside a layout chosen by resource id, under a spinner overlay, and gives
 * subclasses camera and loading-state helpers. onCreateView inflates the layout and adds the
 * spinner. It then reuses or adds a SupportMapFragment in the container id, asks for the map
 * asynchronously, hands the view to onView and loads an interstitial ad. onMapReady later stores
 * the map and clears the spinner; until then map is null, and the camera helpers check it through
 * ensureMapReady. The spinner helpers all use progressBar, so onCreateView must have run before
 * any of them.
 */
package com.torberio.locator.map;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.CancelableCallback;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;

public abstract class BaseMapFragment extends Fragment implements
		View.OnClickListener, OnMapReadyCallback,ViewCallback, ReloadListener {


	private static String TAG = "BaseMapFragment";
	protected View rootView;
	/**
	 * 0 means unset; onCreateView creates no view unless both ids are nonzero.
	 */
	protected int resourceId = 0;
	protected int containerId = 0;
	protected GulliverProgressBar progressBar;
	protected InterstitialAdManager advertisingLoader;
	/**
	 * Null until onMapReady delivers the map.
	 */
	protected GoogleMap map;
	
	public BaseMapFragment() {
		// Field initializers have already run, so both ids are 0 here and the message is logged on
		// each no-arg construction; the ids must be set later.
		if (resourceId == 0 && containerId == 0) {
			Log.i(TAG,"non-parameterized constructor called, attempt on fragment state restoration with ID and container equal to 0");
		}
	}

	public BaseMapFragment(int res, int cId) {
		setResourceId(res);
		setContainerId(cId);
	}

	private void animateCameraDefault(CameraUpdate up) {
		animateCamera(up, null);
	}

	/**
	 * @param containerId
	 *            the containerId to set
	 */
	public void setContainerId(int containerId) {
		this.containerId = containerId;
	}

	protected void animateCamera(CameraUpdate up, CancelableCallback cl) {
		final int duration = 200;
		// The duration is in milliseconds and must be positive; Math.max keeps it at least 1, so
		// the call gets 200. map must be non-null here.
		map.animateCamera(up, Math.max(duration, 1), cl);
	}

	/**
	 * @param resourceId
	 *            the resourceId to set
	 */
	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}

	public void tiltCamera(View view) {
		if (ensureMapReady()) {
			CameraPosition pos = map.getCameraPosition();
			float newTilt = pos.tilt + 10;
			// Tilt grows by 10 degrees per call and is capped at 90, e.g. 85 becomes 95, then 90.
			newTilt = newTilt > 90 ? 90 : newTilt;
			CameraUpdate up = CameraUpdateFactory
					.newCameraPosition(new CameraPosition.Builder(pos)
							.tilt(newTilt).build());
			animateCameraDefault(up);
		}
	}
	
	/**
	 * 
	 * @return true if map is known
	 */
	protected boolean ensureMapReady() {
		boolean result = false;
		// The spinner is shown first. With no map it keeps spinning on a white background after
		// the toast; otherwise it is stopped and made transparent.
		showLoading();
		if (map == null) {
			Toast.makeText(rootView.getContext(),"map_not_ready", Toast.LENGTH_SHORT).show();
			showLoadError();
		} else {
			stopLoading();
			hideLoading();
			result = true;
		}
		return result;
	}
	
	/**
	 * @return the containerId
	 */
	public int getContainerId() {
		return containerId;
	}

	/**
	 * @return the resourceId
	 */
	public int getResourceId() {
		return resourceId;
	}

	protected void showLoadError() {
		GulliverProgressBar spinner = progressBar;
		spinner.setBackgroundColor(Color.WHITE);
		spinner.startSpinning();
		View parent = (View) spinner.getParent();
		spinner.setBackgroundColor(Color.WHITE);
		parent.setBackgroundColor(Color.WHITE);
	}

	/**
	 * Redraws the given view, e.g. after the camera moved.
	 */
	protected void refreshView(View view) {
		view.invalidate();
	}

	protected void showLoading() {
		GulliverProgressBar spinner = progressBar;
		spinner.setBackgroundColor(Color.LTGRAY);
		spinner.startSpinning();
	}

	/**
	 * Only clears the backgrounds; stopLoading is what stops the spinning.
	 */
	protected void hideLoading() {
		GulliverProgressBar spinner = progressBar;
		View parent = (View) spinner.getParent();
		spinner.setBackgroundColor(Color.TRANSPARENT);
		parent.setBackgroundColor(Color.TRANSPARENT);
	}
	
	protected void stopLoading() {
		GulliverProgressBar spinner = progressBar;
		spinner.setBackgroundColor(Color.WHITE);
		spinner.stopSpinning();
		View parent = (View) spinner.getParent();
		spinner.setBackgroundColor(Color.WHITE);
		parent.setBackgroundColor(Color.WHITE);
	}


	/****************************************** 
	 * {@inheritDoc}
	 * 
	 *****************************************/
	@Override
	public void onClick(View view) {

	}
	
	/****************************************** 
	 * {@inheritDoc}
	 * 
	 *****************************************/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		int layoutResource = getResourceId();
		int mapContainerId = getContainerId();
		// Returning null leaves the fragment without a view, so onView and the ad load are
		// skipped.
		if (layoutResource == 0 || mapContainerId == 0)
		{
			return null;
		}
		
		rootView = inflater.inflate(layoutResource, container, false);

		ViewGroup viewRoot = (ViewGroup) rootView;
		// Attaching to rootView needs it to be a ViewGroup, which the cast above enforces.
		inflater.inflate(R.layout.gulliverprogress, viewRoot);
		progressBar = (GulliverProgressBar) viewRoot.findViewById(R.id.progress);
		// setting fragment
		FragmentManager mgr = getChildFragmentManager();
		// fragment is reused when activity is rotated
		SupportMapFragment fragment = (SupportMapFragment) mgr.findFragmentById(mapContainerId);
		if (fragment == null) {
			fragment = SupportMapFragment.newInstance();
			mgr.beginTransaction().add(mapContainerId, fragment)
					.commit();
		}
		// Returns at once; the map arrives later through onMapReady.
		fragment.getMapAsync(this);
		
		onView(rootView);
		advertisingLoader = InterstitialAdManager.getInstance(rootView.getContext());
		advertisingLoader.setListener(this);
		advertisingLoader.loadAd();
		return rootView;
	}

	/****************************************** 
	 * {@inheritDoc}
	 * 
	 *****************************************/
	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Stopping before hiding leaves spinner and parent transparent, uncovering the map.
		stopLoading();
		hideLoading();
		map = googleMap;
	}

}
