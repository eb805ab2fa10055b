/*
 * Opens station pages by tapping main-map markers and checks what they show, how the back button
 * returns to the main map, and the intents for navigation. setUp launches at the MapLoadTest
 * position, waits for MarkerMapFragment's map, then waits up to 30 seconds for five photos and
 * five PocketGulliverMapLink rows and runs two more seconds, so each test starts with the markers
 * in place. stationAt picks a station marker by its exact position and tap clicks it, runs 1.5
 * seconds and returns the page the activity shows. Reflection reads LocatorController's private
 * listener lists to count the registered handlers.
 */
package com.torberio.locator.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A station's page, back to the main map, and navigation. */
@RunWith(RobolectricTestRunner.class)
public class DetailPageTest {
	/**
	 * Three of the four positions MapLoadTest lists as within 10 km; stationAt compares them with
	 * LatLng.equals, so a marker must sit on these exact coordinates.
	 */
	static final LatLng ARAL = new LatLng(48.7803, 9.1947), SHELL = new LatLng(48.7504, 9.1689),
			SHELL_EXPRESS = new LatLng(48.8028, 9.112);
	@Rule
	public final AppHost host = new AppHost();
	private ViewPagerActivity activity;
	private GoogleMap map;

	@Before
	public void setUp() throws Exception {
		host.locate(MapLoadTest.LAT, MapLoadTest.LNG);
		activity = host.launch();
		// The page is checked for null before mapOf is called on it; the wait's result is not
		// asserted here.
		host.waitUntil(() -> StartTest.page(activity, MarkerMapFragment.class) != null
				&& AppHost.mapOf(StartTest.page(activity, MarkerMapFragment.class)) != null, 5000);
		map = AppHost.mapOf(StartTest.page(activity, MarkerMapFragment.class));
		// stations, places with their phones and photos, and CNG stations have arrived
		assertTrue(host.waitUntil(() -> PhotosCache.getInstance(AppHost.app()).size() == 5
				&& MapLoadTest.rows("PocketGulliverMapLink") == 5, 30000));
		host.run(2000);
	}

	private Marker stationAt(LatLng position) {
		for (Marker m : MapLoadTest.stationMarkers(map)) {
			if (m.getPosition().equals(position)) {
				return m;
			}
		}
		// The failure names the searched position, which tells which station was missing.
		throw new AssertionError("no marker at " + position);
	}

	private StationDetailFragment tap(Marker marker) {
		map.clickMarker(marker);
		// 1.5 simulated seconds let the pager show the station page; the cast fails if another
		// kind of page is shown.
		host.run(1500);
		return (StationDetailFragment) StartTest.shownPage(activity);
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void tappedStationShowsItsPricesStatusPhonePhotoAndDistance() {
		StationDetailFragment page = tap(stationAt(ARAL));
		// The other fields are read only once the distance text ends in " km".
		assertTrue(host.waitUntil(() -> text(page.getView(), R.id.distance).endsWith(" km"), 10000));
		View v = page.getView();
		assertEquals(ARAL, TracesCache.getCurrentLocation());
		assertEquals(ARAL, AppHost.mapOf(page).getCameraPosition().target);
		assertTrue(text(v, R.id.City).contains("Neckarstr"));
		assertTrue(text(v, R.id.Provider).contains("ARAL"));
		assertEquals("1.859", text(v, R.id.e5));
		assertEquals("1.799", text(v, R.id.e10));
		assertEquals("1.689", text(v, R.id.diesel));
		assertEquals("ununterbrochen", text(v, R.id.openingtimes));
		assertTrue(text(v, R.id.Telephone).startsWith("+49"));
		assertNotNull(((BitmapDrawable) ((ImageView) v.findViewById(R.id.PlacePhoto)).getDrawable()).getBitmap());
		// The point is turned into a comma, so "1.0 km" and "1,0 km" both match "1,0 km".
		assertEquals("1,0 km", text(v, R.id.distance).replace('.', ','));
	}

	@Test
	public void backCentresTheMainMapOnTheStationAndARevisitShowsItsPageAgain() throws Exception {
		StationDetailFragment first = tap(stationAt(SHELL));
		first.getView().findViewById(R.id.back2Main).performClick();
		host.run(500);
		GulliverViewPagerNonSwipeable pager = (GulliverViewPagerNonSwipeable) activity.findViewById(R.id.viewPager);
		// Item 1 is the main map, and its camera must now sit on SHELL.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(SHELL, map.getCameraPosition().target);
		StationDetailFragment second = tap(stationAt(SHELL_EXPRESS));
		assertTrue(host.waitUntil(() -> text(second.getView(), R.id.Provider).contains("Shell Express"), 5000));
		second.getView().findViewById(R.id.back2Main).performClick();
		host.run(500);
		// the main map, built anew on its return, is the one handler that the controller tells
		assertEquals(1, listeners("itemsListeners").size());
		assertEquals(1, listeners("tankerDoneListeners").size());
		StationDetailFragment again = tap(stationAt(SHELL));
		// Revisiting SHELL must give back the same fragment object that the first tap created, not
		// a new one.
		assertSame(first, again);
		assertTrue(host.waitUntil(() -> text(again.getView(), R.id.Provider).contains("Shell"), 5000));
		assertTrue(host.waitUntil(() -> text(again.getView(), R.id.distance).endsWith(" km"), 5000));
	}

	/**
	 * Reads the named private field of the controller singleton; a wrong name throws
	 * NoSuchFieldException, which the calling test passes on.
	 */
	private static List<?> listeners(String name) throws ReflectiveOperationException {
		Field list = LocatorController.class.getDeclaredField(name);
		list.setAccessible(true);
		return (List<?>) list.get(LocatorController.getInstance(AppHost.app(), null));
	}

	@Test
	public void navigateThereStartsTheMapAndTheNavigation() {
		StationDetailFragment page = tap(stationAt(SHELL));
		assertTrue(host.waitUntil(() -> text(page.getView(), R.id.Provider).contains("Shell"), 5000));
		page.getView().findViewById(R.id.navigate_there).performClick();
		// the newest comes first
		Intent navigation = shadowOf(activity).getNextStartedActivity();
		Intent geo = shadowOf(activity).getNextStartedActivity();
		// The geo URI carries SHELL's coordinates as the query, "48.7504,9.1689", followed by an
		// opening parenthesis.
		assertTrue(geo.getData().toString().startsWith("geo:0,0?q=48.7504,9.1689("));
		assertEquals("android.intent.action.navigon.START_PUBLIC", navigation.getAction());
		assertTrue(navigation.getStringExtra("free_text_address").contains("Epplestra"));
	}

	@Test
	public void aCngStationWithoutDetailsOpensItsPage() {
		// The loop keeps the last marker titled "EnBW"; if no marker has that title, cng stays
		// null.
		Marker cng = null;
		for (Marker m : map.getMarkers()) {
			cng = "EnBW".equals(m.getTitle()) ? m : cng;
		}
		StationDetailFragment page = tap(cng);
		assertEquals(cng.getPosition(), AppHost.mapOf(page).getCameraPosition().target);
		assertEquals(cng.getPosition(), TracesCache.getCurrentLocation());
		// a page rebuilt through the no-argument constructor, as after a restart, takes its
		// position from its arguments
		StationDetailFragment rebuilt = new StationDetailFragment();
		rebuilt.setArguments(StationDetailFragment.newInstance(SHELL, R.layout.fragment_poi, R.id.map).getArguments());
		// The fragment is added by tag without a container, and 500 simulated milliseconds let it
		// run.
		activity.getSupportFragmentManager().beginTransaction().add(rebuilt, "rebuilt").commit();
		host.run(500);
		// The expected line starts with SHELL's LatLng text, so the rebuilt page must have taken
		// SHELL from its arguments.
		assertTrue(StartTest.logged("StationDetailFragment", SHELL + " page fragment on the screen: -1"));
	}
}
