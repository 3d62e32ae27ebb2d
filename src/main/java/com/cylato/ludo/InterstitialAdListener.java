/*
 * Requests a new interstitial ad after a failed load, up to a retry limit; the other ad events do
 * nothing.
 */
package com.cylato.ludo;

class InterstitialAdListener extends com.google.android.gms.ads.AdListener {

	final MainActivity activity;
	
	InterstitialAdListener(MainActivity newActivity) {
		activity = newActivity;
	}
	
	@Override
	public void onAdFailedToLoad(int errorCode) {
		// The post-increment compares the old count, so a new request goes out only while the
		// shared counter read 0 to 3 before this failure.
		if (activity.interstitialRetries++ < 4)
			activity.requestInterstitialAd();
	}
	
	@Override
	public void onAdClosed() {
	}
	
	@Override
	public void onAdLeftApplication() {
	}
	
	@Override
	public void onAdLoaded() {
	}
	
	@Override
	public void onAdOpened() {
	}
	
}
