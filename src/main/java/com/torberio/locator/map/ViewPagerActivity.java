/*
 * Hosts a non-swipeable pager with a main map page, a current-location page and one station detail
 * page for each distinct position picked on the map. pageFor gives each new position the next page
 * index and rebuilds the adapter with one more page. getFragment, called through FragmentProvider,
 * then builds the detail fragment for the position recorded last. Selected positions are also
 * saved as traces, and showCurrentTrace returns the pager to the page of the latest trace or to
 * the main page.
 */
package com.torberio.locator.map;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Window;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

public class ViewPagerActivity extends FragmentActivity 
	implements FragmentProvider, LocationObserver, PositionListener,
		BackToMapListener
{

	private final String TAG = ViewPagerActivity.class.getSimpleName();
	/**
	 * Static page indices that hold placeholders until onCreate reads them from integer resources.
	 */
	private static int pagesMinSize = 0;
	private static int pagesMaxSize = pagesMinSize + 1;
	private static int pageCurrentLocation = 0;
	private static int pageMain = 0;
	private static int pageCounter = 0;
	private GulliverViewPagerNonSwipeable viewPager;
	private MarkerMapFragment mainMapFragment;
	private LocationMapFragment locationFragment;
	MainPagerAdapter pagerAdapter = null;
	private LatLng lastLatLng = null;
	private HashMap pageMap = new HashMap();
	private TracesCache tracesCache = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_viewpager);
		// The page constants must be read before initViewPager, which sizes the adapter with
		// pagesMinSize.
		pagesMinSize = getResources().getInteger(R.integer.PAGES_MIN_SIZE);
		pagesMaxSize = getResources().getInteger(R.integer.PAGES_MAX_SIZE);
		pageCurrentLocation = getResources().getInteger(R.integer.PAGE_CURRENT_LOCATION);
		pageMain = getResources().getInteger(R.integer.PAGE_MAIN);
		initViewPager();
		tracesCache = TracesCache.getInstance(getApplicationContext());	// cache instantiation
	}
	
	private void initViewPager(){
		FragmentManager fm = this.getSupportFragmentManager();
		viewPager = (GulliverViewPagerNonSwipeable) this.findViewById(R.id.viewPager);
		// setupAdapter replaces this first adapter straight away; pagerAdapter is then read back
		// from the pager, so it is the adapter actually shown.
		MainPagerAdapter initialAdapter = new MainPagerAdapter(fm, pagesMinSize, this.getResources());
		viewPager.setAdapter(initialAdapter);
		setupAdapter(fm, pagesMinSize);
		pagerAdapter = (MainPagerAdapter) viewPager.getAdapter();
		locationFragment = pagerAdapter.getCurrentLocationFragment();
		if(locationFragment!=null){
			locationFragment.addListener(this);
		}		
		mainMapFragment = pagerAdapter.getMainFragment();
		mainMapFragment.setPositionListener(this);
	}
	
	private void showCurrentTrace() {
		// shows the page of the current trace, or the main page if there is none
		if (TracesCache.getCurrentLocation() == null) {
			TracesCache.getInstance(App.getAppContext());
		}
		LatLng currentLocation = TracesCache.getCurrentLocation();
		if(currentLocation == null) {
			viewPager.setCurrentItem(pageMain);
		} else {
			int page = pageFor(currentLocation);
			viewPager.setCurrentItem(page);
		}
	}

	// returns the page for a location, creating a new page for an unknown one
	private int pageFor(LatLng newLatLng) {
		// Example, with a page minimum of 2: the first new position gets page 2 and a 3-page
		// adapter, the next new one gets page 3 and 4 pages, and a repeated position returns its
		// stored page without a rebuild. Keys are LatLng values, so only exactly equal coordinates
		// share a page.
		int ret = -1;
		if(pageMap.containsKey(newLatLng)) {
			ret = (Integer)pageMap.get(newLatLng);
			Log.i(TAG, newLatLng.toString()+" recovers page fragment: "+ret);
		} else {
			if(pageCounter <= 0) {
				pageCounter = pagesMinSize;
			} else {
				pageCounter += 1;
			}
			ret = pageCounter;
			pageMap.put(newLatLng, ret);
			FragmentManager fm = this.getSupportFragmentManager();
			lastLatLng = newLatLng;
			Log.i(TAG, newLatLng.toString()+" creates page fragment: "+ret);
			// the adapter holds pages 0..ret
			setupAdapter(fm, ret + 1);
		}
		return ret;
	}
	
	@Override
	public Fragment getFragment(int i) {
		// lastLatLng is the most recent new position from pageFor, so every page built here shows
		// that position regardless of i.
		StationDetailFragment f = (StationDetailFragment) pagerAdapter.createPoiFragment(lastLatLng);
		f.setBackToMapListener(this);
		return f;
	}

	private void setupAdapter(FragmentManager fm, int items) {
		RecentLocationCache cache = RecentLocationCache.getInstance(this);
		LocationContext currentLocation = cache.getCurrentLocation();
		pagerAdapter = new MainPagerAdapter(fm, items, this.getResources());
		pagerAdapter.setFragmentProvider(this);
		viewPager.setAdapter(pagerAdapter);
		// The pager jumps to the current-location page when no position is known or the location
		// repository is ready.
		if (currentLocation == null || cache.isRepoReady()) {
			viewPager.setCurrentItem(pageCurrentLocation);
		}
	}
	
	// the main map that the pager shows is the one whose camera showPosition moves
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (fragment instanceof MarkerMapFragment) {
			mainMapFragment = (MarkerMapFragment) fragment;
		}
	}

	@Override
	public void onPositionCleared() {
		showCurrentTrace();
	}
	
	@Override
	public void onLocationFound(Location loc) {
		viewPager.setCurrentItem(pageMain);
	}

	@Override
	public void onPositionSelected(LatLng point) {
		// pageFor runs first so that lastLatLng and the adapter size are set before the pager asks
		// for the new fragment; the trace is saved as a new row before the page switch.
		int page = pageFor(point);
		PlaceData trace = new PlaceData();
		trace.setLocation(point);
		tracesCache.addTrace(trace);
		tracesCache.save();
		viewPager.setCurrentItem(page);
	}

	@Override
	public void onLocationRefreshed(Location location) {
		showCurrentTrace();
	}
	
	@Override
	public void onBackToMap(LatLng point) {
		// The main map is moved to the point before the pager returns to it.
		mainMapFragment.showPosition(point);
		viewPager.setCurrentItem(pageMain);
	}
}
