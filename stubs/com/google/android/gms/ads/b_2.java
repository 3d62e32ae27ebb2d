// Stand-in for the Mobile Ads AdListener under its obfuscated name b: a base class with no-op
// callbacks.
package com.google.android.gms.ads;

public abstract class b_2 {

    // closed
    public void a() {
    }

    // failed to load
    public void a(int errorCode) {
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
