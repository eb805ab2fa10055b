package com.torberio.locator.map;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start: mvn -q test -Dtest=StartApp [-Dlat=48.7758 -Dlng=9.1829] [-Dseconds=15]
 * [-Dtaps=get_my_location_button,marker:0,back2Main,...]. It starts the service stand-ins, gives
 * the device its location, launches the launcher activity, runs the main looper, plays the taps
 * as a user would (a view id of the page shown, marker:N on the main map, move:LAT:LNG for the
 * device, wait:S, shot:NAME for target/NAME.png, crash for an uncaught exception on the main
 * thread), and writes what the screen shows to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h914dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		AppHost host = new AppHost();
		host.before();
		host.asAndroid = true;
		// the device's storage outlives the run here, so that a log report can be read afterwards
		File sdcard = new File(System.getProperty("sdcard", "target/sdcard")).getAbsoluteFile();
		sdcard.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
		String lat = System.getProperty("lat", "48.7758"), lng = System.getProperty("lng", "9.1829");
		if (!lat.isEmpty()) {
			host.locate(Double.parseDouble(lat), Double.parseDouble(lng));
		}
		ViewPagerActivity activity = host.launch();
		long seconds = Long.parseLong(System.getProperty("seconds", "15"));
		host.run(seconds * 1000);
		for (String tap : System.getProperty("taps", "").split(",")) {
			if (tap.isEmpty()) {
				continue;
			}
			String[] part = tap.split(":");
			if (part[0].equals("marker")) {
				GoogleMap map = AppHost.mapOf(StartTest.page(activity, MarkerMapFragment.class));
				Marker marker = map.getMarkers().get(Integer.parseInt(part[1]));
				System.out.println("tap marker " + marker.getTitle() + " at " + marker.getPosition());
				map.clickMarker(marker);
			} else if (part[0].equals("move")) {
				host.locate(Double.parseDouble(part[1]), Double.parseDouble(part[2]));
			} else if (part[0].equals("crash")) {
				new Handler(Looper.getMainLooper()).post(() -> {
					throw new IllegalStateException("crash asked for by the start");
				});
			} else if (part[0].equals("wait")) {
				host.run(Long.parseLong(part[1]) * 1000);
			} else if (part[0].equals("shot")) {
				System.out.println("The screen is in " + AppHost.screenshot(activity, part[1]));
				continue;
			} else {
				View shown = StartTest.shownPage(activity).getView();
				View button = shown.findViewById(activity.getResources().getIdentifier(part[0], "id", activity.getPackageName()));
				System.out.println("tap " + part[0]);
				button.performClick();
			}
			host.run(500);
		}
		File png = AppHost.screenshot(activity, "screen");
		System.out.println("The device's storage is " + sdcard);
		System.out.println("The screen is in " + png);
		host.stop();
	}
}
