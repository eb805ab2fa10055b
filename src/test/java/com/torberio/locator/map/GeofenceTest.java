/*
 * Two end-to-end checks. The first launches at the MapLoadTest position, waits for four station
 * markers and locatorState 0, moves the fix about 5 km north and expects the same four, then about
 * 15 km north and expects new stations, a new current location, a nearby place and notification 1.
 * The second runs StartApp through JUnitCore in a child JVM and checks its exit code, the report
 * file under a temporary sdcard directory and its console output.
 */
package com.torberio.locator.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reload after a 10 km move, and the crash handler. */
@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {
	@Rule
	public final AppHost host = new AppHost();

	/**
	 * A set, so markers at one position count once.
	 */
	private static Set<LatLng> positions(GoogleMap map) {
		Set<LatLng> at = new HashSet<LatLng>();
		for (Marker m : MapLoadTest.stationMarkers(map)) {
			at.add(m.getPosition());
		}
		return at;
	}

	@Test
	public void aMoveOfFifteenKilometresReloadsTheNewAreaAndFiveBringNothing() {
		host.locate(MapLoadTest.LAT, MapLoadTest.LNG);
		ViewPagerActivity activity = host.launch();
		host.waitUntil(() -> StartTest.page(activity, MarkerMapFragment.class) != null
				&& AppHost.mapOf(StartTest.page(activity, MarkerMapFragment.class)) != null, 5000);
		GoogleMap map = AppHost.mapOf(StartTest.page(activity, MarkerMapFragment.class));
		// the service is started at the location once the data is there
		assertTrue(host.waitUntil(() -> positions(map).size() == 4 && host.geofence.get().locatorState == 0, 20000));
		// 0.045 degrees north, about 5.0 km at 111.2 km a degree, under the 10 km reload distance.
		host.locate(48.8208, 9.1829);
		// Thirteen simulated seconds pass; four positions afterwards means nothing new was loaded.
		host.run(13000);
		assertEquals(4, positions(map).size());
		// 0.1347 degrees north, about 15.0 km from the start.
		host.locate(48.9105, 9.1829);
		LatLng jet = new LatLng(48.9008, 9.2059), aral = new LatLng(48.8837, 9.1829);
		assertTrue(host.waitUntil(() -> positions(map).contains(jet) && positions(map).contains(aral), 40000));
		assertEquals(48.9105, RecentLocationCache.getInstance(AppHost.app()).getCurrentLocation().getLatitude(), 1e-6);
		assertTrue(host.waitUntil(() -> PlacesCache.getInstance(AppHost.app()).getNearby(new LatLng(48.9232, 9.2023)) != null, 20000));
		NotificationManager notifications = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(host.waitUntil(() -> shadowOf(notifications).getNotification(1) != null, 5000));
	}

	@Test
	public void anUncaughtExceptionStoresTheReportAndEndsTheProcessWithOne() throws Exception {
		File tmp = Files.createTempDirectory("crash").toFile();
		List<String> command = new ArrayList<String>();
		// The child uses the running JVM's java launcher and class path.
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		// The temporary directory is passed as the sdcard, and that is where the report is
		// searched for afterwards.
		command.add("-Dsdcard=" + tmp);
		command.add("-Drobolectric.usePreinstrumentedJars=false");
		command.add("-Dstubs.data=" + System.getProperty("stubs.data"));
		command.add("-Dapp.log=" + new File(tmp, "app.log"));
		command.add("-Dseconds=2");
		command.add("-Dtaps=crash");
		command.add("org.junit.runner.JUnitCore");
		command.add(StartApp.class.getName());
		ProcessBuilder start = new ProcessBuilder(command);
		start.environment().put("APP_LOG", new File(tmp, "app.log").getPath());
		Process app = start.redirectErrorStream(true).redirectOutput(new File(tmp, "out.txt")).start();
		// waitFor returns the child's exit code, which must be 1.
		assertEquals(1, app.waitFor());
		List<File> reports = new ArrayList<File>();
		// The whole temporary tree is walked, so the report is found in any directory under it.
		Files.walk(tmp.toPath()).filter(p -> p.endsWith("com.torberio.locator.CNG/ApplicationLog.bin")).forEach(p -> reports.add(p.toFile()));
		assertEquals(1, reports.size());
		assertTrue(reports.get(0).length() > 0);
		// The output must not contain the text "The screen is in".
		assertFalse(new String(Files.readAllBytes(new File(tmp, "out.txt").toPath())).contains("The screen is in"));
	}
}
