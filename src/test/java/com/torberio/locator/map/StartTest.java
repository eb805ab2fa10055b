/*
 * Checks the first screen of the launched pager activity. It opens on item 0 with the
 * current-location page's buttons, message text and star shown, and the main map page beside it.
 * The adapter hands out the same fragment objects, and the main map arrives within 5 seconds. A
 * second test reads the log to show that both map pages ask for an interstitial ad, which fails to
 * load, and that no other activity starts. StartApp reuses page and shownPage.
 */
package com.torberio.locator.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public final AppHost host = new AppHost();

	static <T extends Fragment> T page(ViewPagerActivity activity, Class<T> type) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			// Only a fragment whose view exists counts, so one added without a created view is
			// skipped; the method gives null when none matches.
			if (type.isInstance(f) && f.getView() != null) {
				return type.cast(f);
			}
		}
		return null;
	}

	/** The page that the pager shows. */
	static BaseMapFragment shownPage(ViewPagerActivity activity) {
		GulliverViewPagerNonSwipeable pager = (GulliverViewPagerNonSwipeable) activity.findViewById(R.id.viewPager);
		// The page is looked up by the tag android:switcher:<pager id>:<current item>, the form
		// the support library's pager adapters give their pages; the result is null when no
		// fragment has that tag.
		return (BaseMapFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + pager.getCurrentItem());
	}

	@Test
	public void launcherOpensTheCurrentLocationPageWithTheMainMapBeside() {
		ViewPagerActivity activity = host.launch();
		GulliverViewPagerNonSwipeable pager = (GulliverViewPagerNonSwipeable) activity.findViewById(R.id.viewPager);
		assertEquals(0, pager.getCurrentItem());
		LocationMapFragment current = page(activity, LocationMapFragment.class);
		View v = current.getView();
		for (int id : new int[] { R.id.get_my_location_button, R.id.get_myLastTankplace_button, R.id.sendLogFile_button }) {
			assertTrue(v.findViewById(id).isShown());
		}
		// the text follows the progress of every bar, the main map's included
		assertTrue(v.findViewById(R.id.message_text).isShown());
		assertTrue(v.findViewById(R.id.StarSymbol).isShown());
		MarkerMapFragment main = page(activity, MarkerMapFragment.class);
		assertNotNull(main.getView().findViewById(R.id.get_myLastTankplace_button));
		// the adapter hands out the fragments that the pager shows
		assertSame(current, activity.pagerAdapter.getCurrentLocationFragment());
		assertSame(main, activity.pagerAdapter.getMainFragment());
		// The map arrives after the view, so the test waits for it for up to 5000 ms.
		assertTrue(host.waitUntil(() -> AppHost.mapOf(main) != null, 5000));
	}

	static boolean logged(String tag, String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// A message counts only when it matches exactly, not as a prefix.
			if (item.msg.equals(message)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void mapPagesAskForAnInterstitialAdAndShowNone() {
		// asked to show before any ad was asked for, there is none
		InterstitialAdManager.getInstance(AppHost.app()).showAd();
		ViewPagerActivity activity = host.launch();
		host.run(500);
		assertTrue(logged("AdvertisingManager", "Loading GoogleAd done"));
		assertTrue(logged("GoogleAds", "onAdFailedToLoad"));
		assertTrue(logged("LocationMapFragment", "onAdvertisingAppearance"));
		assertTrue(logged("MarkerMapFragment", "onAdvertisingAppearance"));
		// Neither the early showAd nor the failed load started an activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
