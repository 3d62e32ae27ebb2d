// Stand-in for Google Analytics' entry point (obfuscated name d): records activity starts and
// stops in memory and sends nothing. One instance per process, which is a GoogleAnalytics.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class d {

    private static GoogleAnalytics instance;

    private final List<String> activityReports = new ArrayList<>();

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
    public synchronized void a(Activity activity) {
        activityReports.add("start:" + activity.getClass().getName());
    }

    // reportActivityStop
    public synchronized void b(Activity activity) {
        activityReports.add("stop:" + activity.getClass().getName());
    }

    // newTracker(int): the tracker configuration resource is not read.
    public j a(int trackerXmlRes) {
        return new j();
    }

    // The recorded reports, oldest first, as "start:<activity class>" or "stop:<activity class>".
    public synchronized List<String> getActivityReports() {
        return new ArrayList<>(activityReports);
    }
}
