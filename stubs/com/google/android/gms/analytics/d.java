// Stand-in for Google Analytics' entry point (obfuscated name d): records and sends nothing.
// One instance per process, which is a GoogleAnalytics.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class d {

    private static GoogleAnalytics instance;

    d() {
    }

    public static d a(Context context) {
        return single(context);
    }

    static synchronized GoogleAnalytics single(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    // reportActivityStart
    public void a(Activity activity) {
    }

    // reportActivityStop
    public void b(Activity activity) {
    }

    // newTracker(int): the tracker configuration resource is not read.
    public j a(int trackerXmlRes) {
        return new j();
    }
}
