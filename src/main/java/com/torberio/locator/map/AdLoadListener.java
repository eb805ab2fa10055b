/*
 * Receives the interstitial ad's lifecycle callbacks (loaded, failed, opened, closed, left
 * application) and only writes one info log line per event under the GoogleAds tag.
 * InterstitialAdManager.loadAd installs it before the ad request starts.
 */
package com.torberio.locator.map;

import android.util.Log;

import com.google.android.gms.ads.AdListener;

class AdLoadListener extends AdListener {
    final InterstitialAdManager manager;

    AdLoadListener(InterstitialAdManager parent) {
        super();
        manager = parent;
    }

    @Override
    public void onAdClosed() {
        Log.i("GoogleAds","onAdClosed");
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		Log.i("GoogleAds","onAdFailedToLoad");
	}

	@Override
	public void onAdLeftApplication() {
		Log.i("GoogleAds","onAdLeftApplication");
	}

	@Override
	public void onAdLoaded() {
		Log.i("GoogleAds","onAdLoaded");
	}

	@Override
	public void onAdOpened() {
		Log.i("GoogleAds","onAdOpened");
	}
}
