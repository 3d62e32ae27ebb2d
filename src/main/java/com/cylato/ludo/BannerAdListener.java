/*
 * Reports banner ad state to MainActivity: a load sets adLoaded and refreshes the margins, a
 * failure clears it and may retry.
 */
package com.cylato.ludo;

class BannerAdListener extends com.google.android.gms.ads.AdListener {
  final MainActivity activity;

  BannerAdListener(MainActivity activity) {
    super();
    this.activity = activity;
  }

  @Override public void onAdClosed() {

  }

  @Override public void onAdFailedToLoad(int errorCode) {
    // Failures one to four (counter 0 to 3) request again; later failures stop retrying.
    if (activity.adFailureCount++ < 4) {
      activity.requestBannerAd();
    }
    activity.adLoaded = false;
  }

  @Override public void onAdLeftApplication() {

  }

  @Override public void onAdLoaded() {
    activity.adLoaded = true;
    activity.updateLayoutMargins();
  }

  @Override public void onAdOpened() {

  }
}
