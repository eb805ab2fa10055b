/*
 * Tests the geofence pieces without the activity: a binder proxy over a recording service stub,
 * the GPS_STATE broadcast receiver, LocationContextTask's handling of an invalid and of a distant
 * fix, and ParcelUtils' gzip and parcel round trips. The proxy and receiver tests record each call
 * as a string and compare the joined list, so both the order and the content of the calls are
 * checked. The task test builds its own AppHost and calls before and stop by hand instead of using
 * it as a rule.
 */
package com.torberio.locator.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.RemoteException;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.torberio.locator.places.PlacePhoto;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The geofence's binder, its broadcast, its 10 km rule, and the stored bytes. */
@RunWith(RobolectricTestRunner.class)
public class GeofenceRulesTest {

	/** The service side as the binder reaches it. */
	static class RecordingService extends GeofenceServiceStub {
		/**
		 * Each callback appends one entry, so toString lists the calls in the order they arrived.
		 */
		final List<String> calls = new ArrayList<String>();

		public void updateLocation(Location location) {
			// A null location is recorded as "update null", which shows that a null crossed the
			// binder.
			calls.add(location == null ? "update null" : "update " + location.getLatitude() + "," + location.getLongitude());
		}

		public void clearFences() {
			calls.add("clear");
		}

		public int getLocatorState() {
			// A fixed value that the proxy test expects back through the binder.
			return 7;
		}
	}

	@Test
	public void theProxyReachesTheStubThroughTheBinder() throws RemoteException {
		RecordingService service = new RecordingService();
		// Every call below goes through the proxy, so the stub sees only what crossed the binder.
		IGeofenceService proxy = new GeofenceServiceProxy(service);
		proxy.updateLocation(CacheRulesTest.fix(48.7758, 9.1829));
		proxy.updateLocation(null);
		proxy.clearFences();
		assertEquals(7, proxy.getLocatorState());
		assertEquals("[update 48.7758,9.1829, update null, clear]", service.calls.toString());
	}

	@Test
	public void theReceiverHandsOnByStatus() {
		List<String> heard = new ArrayList<String>();
		GeofenceBroadcastReceiver receiver = new GeofenceBroadcastReceiver(new StationDataListener() {
			public void onGeofenceStarted() { heard.add("started"); }
			public void onGeofenceStatus(int status) { heard.add("status " + status); }
			public void onGeofenceError(String error) { heard.add("error " + error); }
			public void onGeofenceFinished() { heard.add("finished"); }
		});
		// Five statuses are sent but four entries are expected: "other" reaches no callback,
		// "statusChange" passes on locatorstate (2) and "error" passes on the locatorerror text.
		for (String status : new String[] { "statusChange", "started", "error", "finished", "other" }) {
			Intent intent = new Intent("com.torberio.locator.CNG.GPS_STATE");
			intent.putExtra("locatorstatus", status);
			intent.putExtra("locatorstate", 2);
			intent.putExtra("locatorerror", "no fix");
			receiver.onReceive(AppHost.app(), intent);
		}
		assertEquals("[status 2, started, error no fix, finished]", heard.toString());
	}

	@Test
	public void theTaskEndsWithoutAStartAndOnceTheDeviceIsMoreThanTenKilometresAway() throws IOException {
		AppHost host = new AppHost();
		host.before();
		LocationContextTask task = new LocationContextTask();
		GoogleApiClient client = new GoogleApiClient.Builder(AppHost.app()).addApi(LocationServices.API).build();
		client.connect();
		// A stored fix at latitude 0 makes the task return null.
		assertNull(task.fetchLocationContext(new LocationHolder(new LocationContext(CacheRulesTest.fix(0, 9.1829), null), client, null)));
		// 10.5 / 111.2 is about 0.0944 degrees of latitude, so the new fix lies about 10.5 km
		// north of the stored one, beyond 10 km.
		host.locate(48.7758 + 10.5 / 111.2, 9.1829);
		LocationContext moved = task.fetchLocationContext(
				new LocationHolder(new LocationContext(CacheRulesTest.fix(48.7758, 9.1829), null), client, null));
		// The returned context carries the new fix, not the stored one.
		assertEquals(48.7758 + 10.5 / 111.2, moved.getLatitude(), 1e-9);
		host.stop();
	}

	@Test
	public void bytesSurviveGzipAndParcels() throws IOException {
		byte[] report = "Android version: 35\nDevice: robolectric".getBytes("UTF-8");
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(ParcelUtils.compressGzip(report)));
		byte[] back = new byte[report.length];
		new DataInputStream(in).readFully(back);
		assertArrayEquals(report, back);
		// -1 shows the stream held exactly the report and nothing after it.
		assertEquals(-1, in.read());
		// Empty input gives null rather than an empty gzip stream.
		assertNull(ParcelUtils.compressGzip(new byte[0]));
		PlacePhoto photo = new PlacePhoto("RefA", Bitmap.createBitmap(76, 71, Bitmap.Config.ARGB_8888));
		// The photo goes through toBytes, then obtainParcel, then the parcel constructor.
		PlacePhoto read = new PlacePhoto(ParcelUtils.obtainParcel(ParcelUtils.toBytes(photo)));
		assertEquals("RefA", read.getReference());
		assertEquals(71, read.getBitmap().getHeight());
		// No bytes give no parcel.
		assertNull(ParcelUtils.obtainParcel(null));
	}
}
