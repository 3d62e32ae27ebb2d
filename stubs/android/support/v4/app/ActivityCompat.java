// Stand-in for the support library's ActivityCompat: runtime permission helpers delegating to the
// platform on API 23+.
package android.support.v4.app;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.lang.reflect.Method;

public class ActivityCompat {

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT >= 23) {
            return activity.shouldShowRequestPermissionRationale(permission);
        }
        return false;
    }

    public static void requestPermissions(final Activity activity, final String[] permissions, final int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permissions, requestCode);
            return;
        }
        // Before API 23 permissions are granted at install time: answer with their current state,
        // if the activity has an onRequestPermissionsResult (the platform Activity has none yet).
        final int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            results[i] = activity.checkPermission(permissions[i], Process.myPid(), Process.myUid());
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                // Any public method with this name is called; the support library calls back only
                // activities implementing OnRequestPermissionsResultCallback.
                Method callback = activity.getClass().getMethod("onRequestPermissionsResult",
                        int.class, String[].class, int[].class);
                callback.invoke(activity, requestCode, permissions, results);
            } catch (ReflectiveOperationException e) {
                // The activity does not take permission results.
            }
        });
    }
}
