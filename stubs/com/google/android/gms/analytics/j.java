// Stand-in for Google Analytics' Tracker (obfuscated name j): records and sends nothing.
package com.google.android.gms.analytics;

public class j {

    j() {
    }

    // enableExceptionReporting
    public void a(boolean enabled) {
    }

    // enableAdvertisingIdCollection
    public void b(boolean enabled) {
    }

    public void sendEvent(String category, String action) {
    }
}
