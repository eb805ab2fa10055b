/*
 * Checks the caches' rules against the app's database under Robolectric. Each test starts from
 * reset singletons with the current location in central Stuttgart, fills one cache with built
 * stations, details, places or photos, and then checks its list in memory and, through column, the
 * rows its table holds.
 */
package com.torberio.locator.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.torberio.locator.places.Place;
import com.torberio.locator.places.PlaceDetails;
import com.torberio.locator.places.PlacePhoto;
import com.torberio.locator.tankerkoenig.StationDetails;
import com.torberio.locator.tankerkoenig.Tanker;
import com.torberio.locator.tankerkoenig.TankerDetailsOverrides;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the caches keep: what is near, far, known, stored and drawn once. */
@RunWith(RobolectricTestRunner.class)
public class CacheRulesTest {

	@Before
	public void setUp() throws Exception {
		// Fresh singletons give every test new cache instances and an empty state.
		AppHost.resetAppSingletons();
		Thread.setDefaultUncaughtExceptionHandler(null);
		// (48.7758, 9.1829) is the point the distance rules measure from; setting it also stores
		// the first RecentLocation row.
		RecentLocationCache.getInstance(AppHost.app()).setCurrentLocation(new LocationContext(fix(48.7758, 9.1829), null));
	}

	static Location fix(double lat, double lng) {
		Location l = new Location("gps");
		l.setLatitude(lat);
		l.setLongitude(lng);
		return l;
	}

	private static Tanker tanker(String id, float lat, float lng) {
		return new Tanker(id, "Station " + id, "ARAL", "1.799", "70190,Stuttgart,Neckarstr,1", lat, lng, 0);
	}

	private static StationDetails details(String id, String diesel) throws Exception {
		// The diesel price goes into the private fuelDiesel field through reflection.
		TankerDetailsOverrides prices = new TankerDetailsOverrides();
		Field field = TankerDetailsOverrides.class.getDeclaredField("fuelDiesel");
		field.setAccessible(true);
		field.set(prices, diesel);
		return new StationDetails(id, "Station " + id, prices);
	}

	private static Place place(String id, double lat, double lng) {
		Place p = new Place();
		p.placeid = id;
		p.name = "Place " + id;
		p.geometry.location.lat = lat;
		p.geometry.location.lng = lng;
		return p;
	}

	private static String column(String sql, String... args) {
		// Returns the first column of the first row, or null when the query returns no rows.
		Cursor c = CacheDatabaseHelper.getInstance(AppHost.app()).getReadableDatabase().rawQuery(sql, args);
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return value;
	}

	@Test
	public void aStationIsFarOnlyBeyondTenKilometres() {
		TankerCache cache = TankerCache.getInstance(AppHost.app());
		// About 2.3 km north and 8.7 km east, so roughly 9.0 km away; b, 0.1079 degrees north, is
		// about 12 km away.
		assertFalse(cache.isFarFromCurrent(tanker("a", 48.7967f, 9.3016f)));
		assertTrue(cache.isFarFromCurrent(tanker("b", 48.8837f, 9.1829f)));
	}

	@Test
	public void mergeReplacesTheEntryOfTheSameIdAndStoresOnlyNewPositivePlaces() {
		TankerCache cache = TankerCache.getInstance(AppHost.app());
		// Merging an empty list reports false.
		assertFalse(cache.mergeTankerList(new ArrayList<Tanker>()));
		cache.mergeTankerList(new ArrayList<Tanker>(Arrays.asList(tanker("id-a", 48.7803f, 9.1947f))));
		cache.refresh();
		// The id differs from the stored one only in case, yet it replaces that entry instead of
		// adding one.
		Tanker again = tanker("ID-A", 48.7803f, 9.1947f);
		cache.mergeTankerList(new ArrayList<Tanker>(Arrays.asList(again)));
		assertEquals(1, cache.size());
		assertSame(again, cache.get(0));
		// 50 m from a stored station counts as known; no position, no row
		cache.mergeTankerList(new ArrayList<Tanker>(Arrays.asList(tanker("id-c", 48.7807f, 9.1947f), tanker("id-d", 0f, 9.1f))));
		cache.refresh();
		assertEquals("1", column("select count(*) from TankerKoenigPlace"));
	}

	@Test
	public void aMergedListReplacesEachEntryOfTheSameIdWhereverItStandsAndKeepsAllItsEntries() {
		TankerCache cache = TankerCache.getInstance(AppHost.app());
		cache.mergeTankerList(new ArrayList<Tanker>(Arrays.asList(tanker("a", 48.7803f, 9.1947f), tanker("b", 48.7903f, 9.1947f))));
		Tanker b = tanker("b", 48.7903f, 9.1947f), a = tanker("a", 48.7803f, 9.1947f), c = tanker("c", 48.8003f, 9.1947f);
		// The cache ends in the order of the merged list, b, a, c, holding the new objects.
		cache.mergeTankerList(new ArrayList<Tanker>(Arrays.asList(b, a, c)));
		assertEquals(3, cache.size());
		assertSame(b, cache.get(0));
		assertSame(a, cache.get(1));
		assertSame(c, cache.get(2));
	}

	@Test
	public void mergedDetailsReplaceTheCachedEntryOfTheSameIdWhereverItStands() throws Exception {
		TankerDetailsCache cache = TankerDetailsCache.getInstance(AppHost.app());
		cache.mergeDetailList(new ArrayList<StationDetails>(Arrays.asList(details("d1", "1.599"), details("d2", "1.609"))));
		StationDetails again = details("d2", "1.619");
		cache.mergeDetailList(new ArrayList<StationDetails>(Arrays.asList(again)));
		assertEquals(2, cache.size());
		// d2 is replaced in its own slot, index 1, and d1 stays put.
		assertSame(again, cache.get(1));
	}

	@Test
	public void detailsSavedOverARowWithoutPricesAreAllStored() throws Exception {
		TankerDetailsCache cache = TankerDetailsCache.getInstance(AppHost.app());
		cache.mergeDetailList(new ArrayList<StationDetails>(Arrays.asList(details("d1", "1.599"), details("d2", "1.609"))));
		// the first save writes rows with id and name only, the second their prices
		cache.save();
		cache.save();
		// Counts only the rows whose prices have been written.
		assertEquals("2", column("select count(*) from TankerKoenigPlaceDetails where Overrides is not null"));
	}

	@Test
	public void aLocationFarFromTheEarlierOnesIsStored() {
		// About 5.0 km north and 1.3 km east of the start, so a second row is expected.
		RecentLocationCache.getInstance(AppHost.app()).setCurrentLocation(new LocationContext(fix(48.8208, 9.2), null));
		assertEquals("2", column("select count(*) from RecentLocation"));
	}

	@Test
	public void cngStationsBeyondTenKilometresAreStoredButNotKept() {
		PetrolstationCache cache = PetrolstationCache.getInstance(AppHost.app());
		cache.add(new PetrolStation("DE", "Stuttgart", "ARAL", 9.1946f, 48.7802f, 1001));
		// Filderstadt lies about 14.9 km south of the current location, so it is stored in the
		// table but not kept in the list.
		cache.add(new PetrolStation("DE", "Filderstadt", "Erdgas Filder", 9.1651f, 48.6414f, 1004));
		cache.reload();
		assertEquals("2", column("select count(*) from PocketGulliverMapLink"));
		assertEquals(1, cache.size());
		// A point 22 m from the Stuttgart station finds it, while one about 1.1 km away finds
		// nothing.
		assertEquals("ARAL", cache.getNearby(new LatLng(48.7804, 9.1946)).getProvider());
		assertNull(cache.getNearby(new LatLng(48.7900, 9.1946)));
	}

	@Test
	public void placesNearAStoredOneAreNotStoredAndPhoneNumbersReachTheirRow() {
		PlacesCache cache = PlacesCache.getInstance(AppHost.app());
		Place first = place("p1", 48.7803, 9.1949);
		// p2 lies about 33 m from p1, and p3 is far to the west; only one row is stored.
		cache.addAll(Arrays.asList(first, place("p2", 48.7806, 9.1949), place("p3", 48.79, -0.1)));
		cache.savePlaces();
		assertEquals("1", column("select count(*) from GooglePlacesMapLink"));
		assertTrue(cache.getHeartbeatPlaces().contains(first));
		// Two of the three places are in the heartbeat list, p1 among them.
		assertEquals(2, cache.getHeartbeatPlaces().size());
		cache.applyPhoneNumbers(Arrays.asList(new PlaceDetails("p1", "+49 711 1234567")));
		// The number reaches the row whose GoogleId matches the details' place id.
		assertEquals("+49 711 1234567", column("select PhoneNumber from GooglePlacesMapLink where GoogleId = ?", "p1"));
		assertSame(first, cache.getNearby(new LatLng(48.7804, 9.1949)));
	}

	@Test
	public void anAreaIsCrowdedFromTwentyPlacesWithinTheRadius() {
		PlacesCache cache = PlacesCache.getInstance(AppHost.app());
		// 19 places spaced 0.001 degrees, about 111 m, apart; the last one lies about 2 km north.
		for (int i = 0; i < 19; i++) {
			cache.add(place("c" + i, 48.7758 + i * 0.001, 9.1829));
		}
		assertFalse(cache.isCrowded(fix(48.7758, 9.1829), 10000, "gas_station"));
		// c19 is about 0.5 km east, and as the twentieth place it makes the area crowded.
		cache.add(place("c19", 48.7758, 9.19));
		assertTrue(cache.isCrowded(fix(48.7758, 9.1829), 10000, "gas_station"));
		// Near Berlin, none of the places are within the radius.
		assertFalse(cache.isCrowded(fix(52.5, 13.4), 10000, "gas_station"));
	}

	@Test
	public void aPhotoIsKeptOnceAndFoundIgnoringCase() {
		PhotosCache cache = PhotosCache.getInstance(AppHost.app());
		Bitmap bitmap = Bitmap.createBitmap(76, 71, Bitmap.Config.ARGB_8888);
		cache.add(new PlacePhoto("RefA", bitmap));
		cache.reload();
		// The same reference is added again, and only one photo is kept.
		cache.add(new PlacePhoto("RefA", bitmap));
		cache.reload();
		assertEquals(1, cache.size());
		// A lower-case lookup still finds "RefA".
		assertEquals(76, cache.getPhotoBitmap("refa").getWidth());
	}

	@Test
	public void brandsThatShareTheirFirstWordGetOnePin() {
		// "Shell Express" shares its first word with Shell and the null brand yields no pin, so
		// three pins remain in input order, each 60 px wide.
		List<LocalIcon> icons = new IconLoaderTask().loadIcons(Arrays.asList("Shell", "Shell Express", "ARAL", null, "JET"));
		List<String> brands = new ArrayList<String>();
		for (LocalIcon icon : icons) {
			brands.add(icon.getBrand());
			assertEquals(60, icon.getBitmap().getWidth());
		}
		assertEquals(Arrays.asList("Shell", "ARAL", "JET"), brands);
	}

	@Test
	public void distanceToAStationIsKilometresWithOneDecimal() throws Exception {
		// The private static formatter is called through reflection, with a null receiver.
		Method petrol = StationDetailFragment.class.getDeclaredMethod("formatPetrolDistance", PetrolStation.class, Location.class);
		petrol.setAccessible(true);
		PetrolStation station = new PetrolStation("DE", "Stuttgart", "ARAL", 9.1946f, 48.7802f, 1001);
		// About 0.49 km north and 0.86 km east gives 0.99 km, shown as "1.0"; commas are replaced
		// because the locale may write a decimal comma.
		assertEquals("1.0", petrol.invoke(null, station, fix(48.7758, 9.1829)).toString().replace(',', '.'));
		// Without a location, the placeholder text is returned.
		assertEquals("wird berechnet...", petrol.invoke(null, station, null));
	}
}
