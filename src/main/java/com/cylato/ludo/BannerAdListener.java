package com.cylato.ludo;

/**
 * Tracks banner ad loading and retries after failures.
 */
class BannerAdListener extends com.google.android.gms.ads.b_2 {
  final MainActivity activity;

  BannerAdListener(MainActivity activity) {
    super();
    this.activity = activity;
  }

  @Override public void a() {

  }

  @Override public void a(int i) {
    //Ad failed to load.
    if (activity.adFailureCount++ < 4) {
      activity.requestBannerAd();
    }
    activity.adLoaded = false;
  }

  @Override public void c() {

  }

  @Override public void d() {
    //Ad is loaded.
    activity.adLoaded = true;
    // The layout margins are updated to make room for the banner that has just loaded.
    activity.updateLayoutMargins();
  }

  @Override public void e() {

  }
}
