/*
 * Checks how the service clients turn each service's answers into results. An error status or an
 * area without stations gives empty lists, and an unknown place gives no details while an unknown
 * photo throws an IOException. Coordinates south and west of zero keep their signs, a failed
 * next-page request keeps the first page, and a fetched photo survives a parcel round trip. Each
 * test calls a client directly and checks the fields it returns, and the AppHost rule wraps every
 * test.
 */
package com.torberio.locator.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Parcel;

import com.alexgilleran.icesoap.exception.SOAPException;
import com.torberio.locator.places.Place;
import com.torberio.locator.places.PlacePhoto;
import com.torberio.locator.places.PlacePhotoTask;
import com.torberio.locator.places.PlacesClient;
import com.torberio.locator.places.PlacesList;
import com.torberio.locator.tankerkoenig.StationDetails;
import com.torberio.locator.tankerkoenig.TankerApiClient;
import com.torberio.locator.tankerkoenig.TankerList;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How the clients take each service's answers: error statuses, empty answers, failures, places anywhere and photos. */
@RunWith(RobolectricTestRunner.class)
public class ServiceAnswersTest {
	/**
	 * The same key goes to every call, and no assertion depends on its value.
	 */
	private static final String KEY = "any-key";
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void tankerkoenigErrorsAndEmptyAreasGiveNoStations() throws IOException {
		TankerApiClient client = new TankerApiClient();
		TankerList berlin = client.searchTankers(52.5200, 13.4050, 10, "e5", KEY);
		assertEquals("OK", berlin.status);
		assertEquals(0, berlin.results.size());
		// A radius of 30 around Stuttgart comes back with the status error, unlike the OK but
		// empty answer for Berlin at 10, and still carries an empty results list rather than null.
		TankerList tooWide = client.searchTankers(48.7758, 9.1829, 30, "e5", KEY);
		assertEquals("error", tooWide.status);
		assertEquals(0, tooWide.results.size());
		StationDetails unknown = client.getStationDetails("no-such-station", KEY);
		assertEquals("error", unknown.status);
		// An unknown station still yields a details object, so getDetails() is read without a null
		// check, and only its E5 price is null.
		assertNull(unknown.getDetails().getE5());
	}

	@Test
	public void placesWithoutResultsOrDetailsGiveEmptyListsAndAnUnknownPhotoAnError() throws Exception {
		PlacesClient client = new PlacesClient();
		PlacesList berlin = client.searchPlaces(52.5200, 13.4050, 10000, "gas_station", KEY);
		assertEquals("ZERO_RESULTS", berlin.status);
		assertEquals(0, berlin.results.size());
		Place unknown = new Place();
		unknown.placeid = "no-such-place";
		// An unknown place gives an empty list rather than an entry with empty fields.
		assertEquals(0, client.fetchDetails(Arrays.asList(unknown), KEY).size());
		try {
			client.fetchPhoto("no-such-photo", KEY);
			// fail() is reached only if fetchPhoto returned instead of throwing an IOException.
			fail();
		} catch (IOException expected) {
		}
	}

	@Test
	public void placesSouthAndWestOfZeroAreFound() throws IOException {
		PlacesList buenosAires = new PlacesClient().searchPlaces(-34.6037, -58.3816, 10000, "gas_station", KEY);
		assertEquals(1, buenosAires.results.size());
		// The delta of 1e-9 makes the test check that the negative latitude and longitude come
		// back exactly, sign included.
		assertEquals(-34.5875, ((Place) buenosAires.results.get(0)).getLatitude(), 1e-9);
		assertEquals(-58.4097, ((Place) buenosAires.results.get(0)).getLongitude(), 1e-9);
	}

	@Test
	public void aFailedNextPageKeepsTheFirstPage() throws IOException {
		// the network fails for the next page alone: its connection is closed unanswered
		final ServerSocket closing = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		// Every connection to the closing socket is accepted and closed at once; the loop ends
		// when the socket is closed in finally and accept throws.
		Thread closer = new Thread(() -> {
			try {
				while (true) closing.accept().close();
			} catch (IOException closed) {
			}
		});
		// As a daemon, the thread cannot keep the JVM running if the socket is left open.
		closer.setDaemon(true);
		closer.start();
		// The default selector is process-wide, so the old one is kept for finally to restore;
		// otherwise later tests would route through the closing socket.
		ProxySelector direct = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Only URIs containing pagetoken, the next-page requests, go to the closing socket
				// as an HTTP proxy, and the first page goes out directly.
				return Collections.singletonList(uri.toString().contains("pagetoken")
						? new Proxy(Proxy.Type.HTTP, closing.getLocalSocketAddress()) : Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			// six gas stations around Stuttgart: four on the first page
			PlacesList stuttgart = new PlacesClient().searchPlaces(48.7758, 9.1829, 10000, "gas_station", KEY);
			assertEquals("OK", stuttgart.status);
			assertEquals(4, stuttgart.results.size());
		} finally {
			ProxySelector.setDefault(direct);
			// Closing the socket makes the closer thread's accept throw, which ends it.
			closing.close();
		}
	}

	@Test
	public void aPhotoTaskEndsWhenThePhotoFetchKeepsFailing() throws Exception {
		Place place = new Place();
		place.photo = new Place.Photo("no-such-photo", 400, 300);
		PlacePhotoTask task = new PlacePhotoTask();
		task.execute(new List[]{Arrays.asList(place)});
		// get waits at most 10 seconds, so a task that keeps retrying the failing fetch fails the
		// test with a timeout instead of hanging; the finished result holds no place.
		assertEquals(0, ((List) task.get(10, TimeUnit.SECONDS)).size());
	}

	@Test
	public void aFetchedPhotoComesBackFromAParcel() throws IOException {
		PlacePhoto photo = new PlacesClient().fetchPhoto("ph-aral-neckar-01", KEY);
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(photo, 0);
		// Rewinding to 0 makes readParcelable start where writeParcelable began.
		parcel.setDataPosition(0);
		PlacePhoto back = parcel.readParcelable(PlacePhoto.class.getClassLoader());
		assertEquals("ph-aral-neckar-01", back.getReference());
		// The height of 71 shows that the bitmap, not just the reference, came through the parcel.
		assertEquals(71, back.getBitmap().getHeight());
		parcel.recycle();
	}

	@Test
	public void stationSearchFarAwayFindsNothingAndABadPositionFails() throws SOAPException {
		PetrolStationWebService service = new PetrolStationWebService();
		java.util.List none = (java.util.List) service.createStationsRequest("uuid", 52.52, 13.405).executeBlocking();
		// A position without stations is accepted as either a null or an empty list.
		assertTrue(none == null || none.isEmpty());
		try {
			// Latitude 95 lies outside the range of -90 to 90, and the request must end in a
			// SOAPException.
			service.createStationsRequest("uuid", 95.0, 13.405).executeBlocking();
			fail();
		} catch (SOAPException expected) {
		}
	}
}
