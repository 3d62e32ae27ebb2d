// Stand-in for Google Analytics' entry point: records and sends nothing. One instance per process.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * Does nothing here, unlike the real one.
     */
    public void reportActivityStart(Activity activity) {
    }

    public void reportActivityStop(Activity activity) {
    }

    // The tracker configuration resource is not read.
    public Tracker newTracker(int trackerXmlRes) {
        return new Tracker();
    }
}
