/*
 * Checks how TracesCache and RecentLocationCache read their tables, which fixes they accept, and
 * SimulatedLocationSource's timing. setUp resets the app's singletons and clears the default
 * uncaught-exception handler before each test. Rows are written straight into the cache database
 * with insert and trace, then read back through the caches.
 */
package com.torberio.locator.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How traces and recent locations are read back and which locations count. */
@RunWith(RobolectricTestRunner.class)
public class LocationRulesTest {

	@Before
	public void setUp() throws Exception {
		AppHost.resetAppSingletons();
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	private static void insert(String table, ContentValues row) {
		// The insert's returned row id is not checked.
		SQLiteDatabase db = CacheDatabaseHelper.getInstance(AppHost.app()).getWritableDatabase();
		db.insert(table, null, row);
	}

	private static ContentValues trace(String name, byte[] content) {
		ContentValues row = new ContentValues();
		row.put("name", name);
		row.put("content", content);
		return row;
	}

	@Test
	public void storedTracesAreReadWithTheLastLocatedOneAsCurrent() {
		// Five rows: two with a position in the name, one with content only, one empty and one
		// whose name holds no position; three of them count.
		insert("user_profiles", trace("lat/lng: (48.7803,9.1947)", null));
		insert("user_profiles", trace("lat/lng: (48.7504,9.1689)", null));
		insert("user_profiles", trace(null, new byte[] { 1, 2, 3 }));
		insert("user_profiles", trace(null, null));
		insert("user_profiles", trace("no position", null));
		TracesCache traces = TracesCache.getInstance(AppHost.app());
		assertEquals(3, traces.size());
		// The later of the two named positions becomes current.
		assertEquals(new LatLng(48.7504, 9.1689), TracesCache.getCurrentLocation());
	}

	@Test
	public void aZeroCoordinateIsNoLocationAndTheLastStoredOneIsCurrentAtFirst() {
		RecentLocationCache cache = RecentLocationCache.getInstance(AppHost.app());
		// A zero latitude and a zero longitude are each rejected, so nothing is current and
		// nothing is stored.
		cache.setCurrentLocation(new LocationContext(CacheRulesTest.fix(0, 9.1829), null));
		cache.setCurrentLocation(new LocationContext(CacheRulesTest.fix(48.7758, 0), null));
		assertNull(cache.getCurrentLocation());
		assertEquals(0, MapLoadTest.rows("RecentLocation"));
		cache.setCurrentLocation(new LocationContext(CacheRulesTest.fix(48.7758, 9.1829), null));
		// stored: the first row, then rows within 100 m of every row read so far
		ContentValues near = new ContentValues(), far = new ContentValues();
		// About 0.0003 degrees north and 0.0002 east of the stored fix, roughly 33 m and 15 m, so
		// within 100 m; the far row is about 5 km away.
		near.put("latitude", 48.7761);
		near.put("longitude", 9.1831);
		far.put("latitude", 48.8208);
		far.put("longitude", 9.2);
		insert("RecentLocation", near);
		insert("RecentLocation", far);
		RecentLocationCache reread = new RecentLocationCache(AppHost.app());
		// The stored fix and the near row are kept and the far row is not, giving 2.
		assertEquals(2, reread.size());
		assertEquals(48.7761, reread.getCurrentLocation().getLatitude(), 1e-4);
	}

	@Test
	public void theSimulatedSourceHandsOnAPositionNearItsDefaultEveryTwoSeconds() {
		List<Location> heard = new ArrayList<Location>();
		new SimulatedLocationSource().activate(heard::add);
		// 4.1 simulated seconds cover two two-second ticks, so two locations arrive.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
		assertEquals(2, heard.size());
		assertEquals(59.91127, heard.get(1).getLatitude(), 0.001);
		assertEquals(10.70834, heard.get(1).getLongitude(), 0.001);
	}
}
