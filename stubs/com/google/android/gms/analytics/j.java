// Stand-in for Google Analytics' Tracker (obfuscated name j): records its settings and events in
// memory and sends nothing.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;

public class j {

    private boolean exceptionReporting;
    private boolean advertisingIdCollection;
    private final List<String> events = new ArrayList<>();

    j() {
    }

    // enableExceptionReporting
    public synchronized void a(boolean enabled) {
        exceptionReporting = enabled;
    }

    // enableAdvertisingIdCollection
    public synchronized void b(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public synchronized boolean isExceptionReportingEnabled() {
        return exceptionReporting;
    }

    public synchronized boolean isAdvertisingIdCollectionEnabled() {
        return advertisingIdCollection;
    }

    public synchronized void sendEvent(String category, String action) {
        events.add(category + "/" + action);
    }

    // The events sent so far, oldest first, as "category/action".
    public synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }
}
