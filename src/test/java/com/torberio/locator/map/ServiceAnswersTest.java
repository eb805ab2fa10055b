package com.torberio.locator.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alexgilleran.icesoap.exception.SOAPException;
import com.torberio.locator.places.Place;
import com.torberio.locator.places.PlacesClient;
import com.torberio.locator.places.PlacesList;
import com.torberio.locator.tankerkoenig.StationDetails;
import com.torberio.locator.tankerkoenig.TankerApiClient;
import com.torberio.locator.tankerkoenig.TankerList;

import java.io.IOException;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How the clients take an error status or an empty answer of each service. */
@RunWith(RobolectricTestRunner.class)
public class ServiceAnswersTest {
	private static final String KEY = "any-key";
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void tankerkoenigErrorsAndEmptyAreasGiveNoStations() throws IOException {
		TankerApiClient client = new TankerApiClient();
		TankerList berlin = client.searchTankers(52.5200, 13.4050, 10, "e5", KEY);
		assertEquals("OK", berlin.status);
		assertEquals(0, berlin.results.size());
		TankerList tooWide = client.searchTankers(48.7758, 9.1829, 30, "e5", KEY);
		assertEquals("error", tooWide.status);
		assertEquals(0, tooWide.results.size());
		StationDetails unknown = client.getPlaceDetails("no-such-station", KEY);
		assertEquals("error", unknown.status);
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
		assertEquals(0, client.fetchDetails(Arrays.asList(unknown), KEY).size());
		try {
			client.fetchPhoto("no-such-photo", KEY);
			fail();
		} catch (IOException expected) {
		}
	}

	@Test
	public void stationSearchFarAwayFindsNothingAndABadPositionFails() throws SOAPException {
		PetrolStationWebService service = new PetrolStationWebService();
		java.util.List none = (java.util.List) service.createStationsRequest("uuid", 52.52, 13.405).executeBlocking();
		assertTrue(none == null || none.isEmpty());
		try {
			service.createStationsRequest("uuid", 95.0, 13.405).executeBlocking();
			fail();
		} catch (SOAPException expected) {
		}
	}
}
