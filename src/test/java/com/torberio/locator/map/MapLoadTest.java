/*
 * Launches the app at a fixed fix in setUp and checks how the main map loads. The static members
 * are shared with the other test classes: LAT and LNG as the start position, stationMarkers to
 * pick the station markers out of all map markers, and rows to count a table in the cache
 * database. The tests wait for the station pins, the CNG signs and the places with phone numbers
 * and photos, and finally reset the singletons to show that the stored rows are read back.
 */
package com.torberio.locator.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.torberio.locator.places.Place;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main map loads around the device's location. */
@RunWith(RobolectricTestRunner.class)
public class MapLoadTest {
	/**
	 * Start position used by this and other test classes.
	 */
	static final double LAT = 48.7758, LNG = 9.1829;
	@Rule
	public final AppHost host = new AppHost();
	private GoogleMap map;

	@Before
	public void setUp() throws Exception {
		host.locate(LAT, LNG);
		ViewPagerActivity activity = host.launch();
		host.waitUntil(() -> StartTest.page(activity, MarkerMapFragment.class) != null
				&& AppHost.mapOf(StartTest.page(activity, MarkerMapFragment.class)) != null, 5000);
		map = AppHost.mapOf(StartTest.page(activity, MarkerMapFragment.class));
	}

	/** The Tankerkoenig markers: they carry a pin (a drawn brand pin or the default one). */
	static List<Marker> stationMarkers(GoogleMap map) {
		List<Marker> found = new ArrayList<Marker>();
		for (Marker m : map.getMarkers()) {
			// A marker counts if its icon has a bitmap or a hue that is not NaN; icons with
			// neither are left out.
			if (m.getIcon() != null && (m.getIcon().getBitmap() != null || !Float.isNaN(m.getIcon().getHue()))) {
				found.add(m);
			}
		}
		return found;
	}

	static int rows(String table) {
		// The table name goes straight into the SQL text, so callers pass a fixed table name; the
		// cursor is closed once the count is read.
		Cursor c = CacheDatabaseHelper.getInstance(AppHost.app()).getReadableDatabase().rawQuery("select count(*) from " + table, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Test
	public void tankerkoenigStationsWithinTenKilometresBecomeBrandPins() {
		// Waits for at least four station markers, the first with a drawn bitmap.
		assertTrue(host.waitUntil(() -> stationMarkers(map).size() >= 4 && stationMarkers(map).get(0).getIcon().getBitmap() != null, 20000));
		Set<LatLng> positions = new HashSet<LatLng>();
		LatLngBounds.Builder bounds = new LatLngBounds.Builder();
		for (Marker m : stationMarkers(map)) {
			positions.add(m.getPosition());
			bounds.include(m.getPosition());
			// The marker title serves as the failure message.
			assertNotNull(m.getTitle(), m.getIcon().getBitmap());
			// brands that share their first word share the pin drawn for the first of them
			boolean drawn = false;
			for (Object icon : LocalIconsCache.getInstance()) {
				// The pin must be the same bitmap object as a cached LocalIcon's, and the titles
				// match by first word: "Shell Express" matches an icon for "Shell".
				drawn |= ((LocalIcon) icon).getBitmap() == m.getIcon().getBitmap()
						&& m.getTitle().split(" ")[0].equals(((LocalIcon) icon).getBrand().split(" ")[0]);
			}
			assertTrue(m.getTitle(), drawn);
		}
		Set<LatLng> near = new HashSet<LatLng>();
		near.add(new LatLng(48.7803, 9.1947));
		near.add(new LatLng(48.7504, 9.1689));
		near.add(new LatLng(48.8028, 9.1120));
		near.add(new LatLng(48.7967, 9.3016));
		// The set must be exactly these four positions, so an extra or missing station fails.
		assertEquals(near, positions);
		// a search result takes the markers of the earlier ones off the map: one marker a station
		assertEquals(positions.size(), stationMarkers(map).size());
		// The camera target must be the centre of the bounds of all station markers.
		assertEquals(bounds.build().getCenter(), map.getCameraPosition().target);
		assertEquals(4, rows("TankerKoenigPlace"));
		assertEquals(4, rows("TankerKoenigPlaceDetails"));
	}

	@Test
	public void cngStationsSlideFromTheOwnPositionToTheirPlaceAndShowTheSign() {
		assertTrue(host.waitUntil(() -> {
			int arrived = 0;
			for (Marker m : map.getMarkers()) {
				// Counts markers whose icon is the CNG sign resource; three are expected.
				arrived += m.getIcon() != null && m.getIcon().getResourceId() == R.drawable.verkehrszeichen_erdgas_cng_365_54 ? 1 : 0;
			}
			return arrived == 3;
		}, 20000));
		// the stations within 10 km, the last one of the answer included
		double[][] near = { { 48.7802, 9.1946 }, { 48.7828, 9.1224 }, { 48.7124, 9.2179 } };
		for (double[] station : near) {
			boolean arrived = false;
			for (Marker m : map.getMarkers()) {
				float[] metres = new float[1];
				Location.distanceBetween(station[0], station[1], m.getPosition().latitude, m.getPosition().longitude, metres);
				// A station counts once a marker lies within 5 m of it, shows its info window and
				// carries the sign.
				arrived |= metres[0] < 5 && m.isInfoWindowShown()
						&& m.getIcon().getResourceId() == R.drawable.verkehrszeichen_erdgas_cng_365_54;
			}
			assertTrue(arrived);
		}
		// Five rows are stored, although only three markers are counted above.
		assertEquals(5, rows("PocketGulliverMapLink"));
		// the camera fits the stations, where the markers end, not the own position they start at
		PetrolStationMapper.getInstance(AppHost.app(), map).addMarkersToMap();
		LatLngBounds.Builder stations = new LatLngBounds.Builder();
		for (Object station : PetrolstationCache.getInstance(AppHost.app())) {
			stations.include(new LatLng(((PetrolStation) station).getLatitude(), ((PetrolStation) station).getLongitude()));
		}
		assertEquals(stations.build().getCenter(), map.getCameraPosition().target);
	}

	@Test
	public void placesAreStoredWithPhoneNumbersAndPhotos() {
		assertTrue(host.waitUntil(() -> PhotosCache.getInstance(AppHost.app()).size() == 5, 30000));
		assertTrue(host.waitUntil(() -> {
			Cursor c = CacheDatabaseHelper.getInstance(AppHost.app()).getReadableDatabase()
					.rawQuery("select count(*) from GooglePlacesMapLink where PhoneNumber like '+49%'", null);
			c.moveToFirst();
			int n = c.getInt(0);
			c.close();
			return n == 5;
		}, 10000));
		// Six place rows are stored, five of them with a +49 phone number.
		assertEquals(6, rows("GooglePlacesMapLink"));
		Place aral = PlacesCache.getInstance(AppHost.app()).getNearby(new LatLng(48.7803, 9.1947));
		assertNotNull(PhotosCache.getInstance(AppHost.app()).getPhotoBitmap(aral.getPhotoReference()));
	}

	@Test
	public void theNextStartReadsTheStoredRowsBack() throws Exception {
		assertTrue(host.waitUntil(() -> PhotosCache.getInstance(AppHost.app()).size() == 5 && rows("TankerKoenigPlaceDetails") == 4
				&& rows("PocketGulliverMapLink") == 5, 30000));
		host.run(2000);
		// After the reset the caches below are built anew, so their sizes must come from the
		// stored rows.
		AppHost.resetAppSingletons();
		assertEquals(4, TankerCache.getInstance(AppHost.app()).size());
		assertEquals(5, PetrolstationCache.getInstance(AppHost.app()).size());
		assertEquals(6, PlacesCache.getInstance(AppHost.app()).size());
		assertEquals(5, PhotosCache.getInstance(AppHost.app()).size());
		// The reread ARAL place must still carry its +49 phone number and the reference of a
		// stored photo.
		Place aral = PlacesCache.getInstance(AppHost.app()).getNearby(new LatLng(48.7803, 9.1947));
		assertTrue(aral.getPhoneNumber().startsWith("+49"));
		assertNotNull(PhotosCache.getInstance(AppHost.app()).getPhotoBitmap(aral.getPhotoReference()));
	}
}
