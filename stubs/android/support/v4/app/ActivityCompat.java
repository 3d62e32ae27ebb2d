// Stand-in for the support library's ActivityCompat under its readable name; the logic is in b_2.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat extends b_2 {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        a(activity, permissions, requestCode);
    }
}
