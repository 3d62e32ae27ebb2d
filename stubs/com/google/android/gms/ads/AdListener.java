// Stand-in for the Mobile Ads AdListener (readable name): a base class with no-op callbacks.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    // closed
    public void a() {
    }

    // left application
    public void c() {
    }

    // loaded
    public void d() {
    }

    // opened
    public void e() {
    }
}
