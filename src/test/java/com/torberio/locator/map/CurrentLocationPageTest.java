/*
 * Drives the current-location page of the pager activity under Robolectric, through the AppHost
 * rule that launches the app, sets a fake device fix and advances simulated time. Each test first
 * calls start, which launches the activity, finds the pager and the LocationMapFragment page, and
 * waits for that page's map. The tests then press the page's buttons and check the stored
 * location, the camera target, the cache tables, the pager index, the progress text and the mail
 * intent that the log button starts.
 */
package com.torberio.locator.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The buttons of the current-location page and its progress display. */
@RunWith(RobolectricTestRunner.class)
public class CurrentLocationPageTest {
	@Rule
	public final AppHost host = new AppHost();
	private ViewPagerActivity activity;
	private GulliverViewPagerNonSwipeable pager;

	/**
	 * Sets the activity and pager fields as a side effect, so every test must call it before
	 * reading either field; controllerRestart calls it again to point both at the relaunched
	 * activity.
	 */
	private View start() {
		activity = host.launch();
		pager = (GulliverViewPagerNonSwipeable) activity.findViewById(R.id.viewPager);
		LocationMapFragment page = StartTest.page(activity, LocationMapFragment.class);
		// The wait's boolean result is not checked here, so a map that never appears within five
		// seconds shows up only in the test's own later assertions.
		host.waitUntil(() -> AppHost.mapOf(page) != null, 5000);
		return page.getView();
	}

	private static String message(View page) {
		return ((TextView) page.findViewById(R.id.message_text)).getText().toString();
	}

	@Test
	public void locateMeStoresTheFixMovesTheCameraAndShowsTheMainMap() {
		// The fix is set before launch, so a position is already known when the button is pressed.
		host.locate(48.7758, 9.1829);
		View page = start();
		page.findViewById(R.id.get_my_location_button).performClick();
		LocationContext current = RecentLocationCache.getInstance(AppHost.app()).getCurrentLocation();
		assertEquals(48.7758, current.getLatitude(), 1e-9);
		assertEquals(new LatLng(48.7758, 9.1829), AppHost.mapOf(StartTest.page(activity, LocationMapFragment.class)).getCameraPosition().target);
		// Only checks that the RecentLocation table is not empty; it does not require exactly one
		// row.
		assertTrue(MapLoadTest.rows("RecentLocation") >= 1);
		// The switch to item 1, the main map, is checked only after 200 simulated milliseconds
		// have run.
		host.run(200);
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void withoutAFixLocateMeShowsTheLoadErrorAndStays() {
		// There is no host.locate call here, so the app runs without any fix.
		View page = start();
		GulliverProgressBar bar = (GulliverProgressBar) page.findViewById(R.id.progress);
		page.findViewById(R.id.get_my_location_button).performClick();
		// resultState holds the error right after the click, while state reaches ANIMATING_ERROR
		// only as the animation runs, which the three-second wait allows for.
		assertEquals(GulliverProgressBar.State.ANIMATING_ERROR, bar.resultState);
		assertTrue(host.waitUntil(() -> bar.state == GulliverProgressBar.State.ANIMATING_ERROR, 3000));
		assertFalse(page.findViewById(R.id.message_text).isEnabled());
		assertEquals(0, pager.getCurrentItem());
		// CNG stations that arrive while no own position is known draw nothing, and fail nothing
		PetrolStationMapper mapper = PetrolStationMapper.getInstance(AppHost.app(), null);
		// The singleton was fetched with a null map, so its station cache is set by hand; the
		// check is only that addMarkersToMap throws nothing.
		mapper.stationCache = PetrolstationCache.getInstance(AppHost.app());
		mapper.stationCache.add(new PetrolStation("DE", "Stuttgart", "ARAL", 9.1946f, 48.7802f, 1001));
		mapper.addMarkersToMap();
	}

	@Test
	public void progressCountsUpThenReadsStartklarThenTheDefaultText() {
		host.locate(48.7758, 9.1829);
		View page = start();
		// Three simulated seconds pass before the press, so the texts checked below follow the
		// button rather than the launch.
		host.run(3000);
		page.findViewById(R.id.get_my_location_button).performClick();
		// The pattern accepts one or two digits with no leading zero, then a space and a percent
		// sign: "7 %" and "42 %" match, "0 %" and "100 %" do not.
		assertTrue(host.waitUntil(() -> message(page).matches("[1-9][0-9]? %"), 2000));
		// The waits run one after another, so the texts must appear in this order: a count, then
		// "Startklar", then the default line.
		assertTrue(host.waitUntil(() -> message(page).equals("Startklar"), 3000));
		assertTrue(host.waitUntil(() -> message(page).equals("Kenne alle Spritpreise rund um die Uhr"), 3000));
	}

	@Test
	public void lastTankPlaceShowsTheLastSelectedStationAlsoAfterARestart() {
		host.locate(48.7758, 9.1829);
		View page = start();
		page.findViewById(R.id.get_myLastTankplace_button).performClick();
		host.run(200);
		assertEquals(1, pager.getCurrentItem());
		LatLng station = new LatLng(48.7504, 9.1689);
		// This selected position is what the button must lead back to after the restart.
		activity.onPositionSelected(station);
		host.run(500);
		// After the restart the activity and pager fields refer to the new activity, so the page
		// view must be looked up again.
		controllerRestart();
		page = StartTest.page(activity, LocationMapFragment.class).getView();
		page.findViewById(R.id.get_myLastTankplace_button).performClick();
		host.run(1000);
		// The cast fails if the shown page is not a station page; its camera and the traces'
		// current location must both equal the selected station.
		StationDetailFragment shown = (StationDetailFragment) StartTest.shownPage(activity);
		assertEquals(station, AppHost.mapOf(shown).getCameraPosition().target);
		assertEquals(station, TracesCache.getCurrentLocation());
	}

	/**
	 * Pauses, stops and destroys the activity, resets the app's singletons and launches again; the
	 * null check shows the station is not held in memory, so the later match must come from what
	 * the relaunch restores.
	 */
	private void controllerRestart() {
		host.controller.pause().stop().destroy();
		try {
			AppHost.resetAppSingletons();
		} catch (java.io.IOException e) {
			// The reset's IOException is wrapped unchecked, so the helper and its caller need no
			// throws clause.
			throw new IllegalStateException(e);
		}
		assertNull(TracesCache.getCurrentLocation());
		start();
	}

	@Test
	public void sendLogFileStoresTheReportAndOpensTheMailWithIt() {
		View page = start();
		page.findViewById(R.id.sendLogFile_button).performClick();
		File copy = new File(Environment.getExternalStorageDirectory(), "com.torberio.locator.CNG/ApplicationLog.bin");
		assertTrue(copy.length() > 0);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The stream extra must be the file URI of the very copy checked above.
		assertEquals(Uri.parse("file://" + copy.getPath()), mail.getParcelableExtra(Intent.EXTRA_STREAM));
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.startsWith("Android version: "));
		// the log is longer: the mail takes its first 520 characters
		assertEquals(520, text.length());
		// The log button leaves the pager on item 0, and TracesCache holds exactly one entry
		// afterwards.
		assertEquals(0, pager.getCurrentItem());
		assertEquals(1, TracesCache.getInstance(AppHost.app()).size());
	}
}
