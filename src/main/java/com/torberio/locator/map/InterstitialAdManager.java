/*
 * Keeps one process-wide interstitial ad: loadAd creates it and starts loading only on the first
 * call, showAd displays it once loaded, and every loadAd call also notifies the registered
 * ReloadListener.
 */
package com.torberio.locator.map;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdManager {
	/**
	 * Static, so the ad and its loaded state are shared by every manager instance for the life of
	 * the process.
	 */
	private static InterstitialAd interstitialAd = null;
	private static InterstitialAdManager instance;
	private ReloadListener listener = null;
	
	/**
	 * The context is not kept; loadAd uses the application context instead.
	 */
	public InterstitialAdManager(Context context) {
	}
	
	public static synchronized InterstitialAdManager getInstance(Context context) {
		if (instance == null) {
			instance = new InterstitialAdManager(context);
		}
		return instance;
	}

	public void showAd() {
		// No ad is there to show before loadAd has run.
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}

	public void setListener(ReloadListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		Context context = App.getAppContext();
		
		if (interstitialAd == null) {
			interstitialAd = new InterstitialAd(context);
			
			try {
				interstitialAd.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id));
			
				// Create ad request.
				AdRequest adRequest = new AdRequest.Builder().build();
				Log.i("AdvertisingManager", "Adding listener");
				interstitialAd.setAdListener(new AdLoadListener(this));
				Log.i("AdvertisingManager", "Listener done, begin with loading the GoogleAd");
				interstitialAd.loadAd(adRequest);
				Log.i("AdvertisingManager", "Loading GoogleAd done");
			} catch (Exception e) {
				Log.e("GoogleAds",e.getMessage());
			}
		}
		
		if (listener != null) {
			listener.onAdvertisingAppearance();
		}
	}
}
