// Stand-in for Google Analytics under its readable name; the work is done by d.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics extends d {

    GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return single(context);
    }

    public void reportActivityStart(Activity activity) {
        a(activity);
    }

    public void reportActivityStop(Activity activity) {
        b(activity);
    }
}
