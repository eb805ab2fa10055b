/*
 * Serves the fragments of the main view pager and remembers, for each position, the fragment last
 * built or shown there. The constructor reads the page indices for the main map and the
 * current-location map from integer resources. getItem builds a marker-map fragment for the main
 * page and a location-map fragment for the current-location page, and asks the FragmentProvider
 * for any other position.
 */
package com.torberio.locator.map;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;

/**
 *
 * Builds and serves fragments
 */
public class MainPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    private static String className = MainPagerAdapter.class.getName();
    /**
     * Static, so each new adapter overwrites the values that every other instance reads.
     */
    private static int pagesMinSize = 0, pagesMaxSize = pagesMinSize + 1, mainPage = 0,
            currentLocationPage = 0;
    private int pageCount = 0;
    private Resources resources = null;
    private FragmentProvider fragmentProvider = null;
    /**
     * The fragment of each position that this adapter built or the pager shows, so that callers
     * act on the page being shown.
     */
    private SparseArray<Fragment> fragments = new SparseArray<Fragment>();


    public MainPagerAdapter(android.support.v4.app.FragmentManager fm, int pageCount, Resources resources) {
        super(fm);
        // getCount reports this number unchanged; it isn't checked against the page-size
        // resources.
        this.pageCount = pageCount;
        this.resources = resources;
        pagesMinSize = this.resources.getInteger(R.integer.PAGES_MIN_SIZE);
        pagesMaxSize = this.resources.getInteger(R.integer.PAGES_MAX_SIZE);
        mainPage = this.resources.getInteger(R.integer.PAGE_MAIN);
        currentLocationPage = this.resources.getInteger(R.integer.PAGE_CURRENT_LOCATION);
    }

    private Fragment getProvidedFragment(int position) {
        return fragmentProvider != null ? fragmentProvider.getFragment(position) : null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class may return a fragment that the FragmentManager already holds for this
        // position instead of calling getItem, so the map is updated with what the pager really
        // shows.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        // A position whose stored fragment is null reads as missing, so a provider that returned
        // null is asked again next time.
        if (fragments.get(position) != null) {
            return fragments.get(position);
        }
        // mainPage is tested first, so if both resources hold the same index, the main map
        // fragment is built.
        Fragment fragment = position == mainPage ? MarkerMapFragment.newInstance("GfragmentMain, Instance " + mainPage,
                R.layout.activity_main, R.id.map) :
                position == currentLocationPage ? LocationMapFragment.newInstance(
                        "CurrentLocation, Instance " + currentLocationPage,
                        R.layout.currentlocation, R.id.map) :
                        getProvidedFragment(position);
        fragments.put(position, fragment);
        return fragment;
    }

    public Fragment createPoiFragment(LatLng latLng) {
        // Built fresh on each call and not stored in fragments.
        return StationDetailFragment.newInstance(latLng, R.layout.fragment_poi, R.id.map);
    }

    public void setFragmentProvider(FragmentProvider fragmentProvider) {
        this.fragmentProvider = fragmentProvider;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    /**
     * Goes through getItem, so the cast holds only while currentLocationPage differs from
     * mainPage. Before the pager shows the page, the fragment built here is the one it shows.
     */
    public LocationMapFragment getCurrentLocationFragment() {
        return (LocationMapFragment)getItem(currentLocationPage);
    }

    public MarkerMapFragment getMainFragment() {
        return (MarkerMapFragment)getItem(mainPage);
    }
}
