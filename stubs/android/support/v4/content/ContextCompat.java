// Stand-in for the support library's ContextCompat.checkSelfPermission.
package android.support.v4.content;

import android.content.Context;
import android.os.Build;
import android.os.Process;

/**
 * Answers whether this process holds a permission, using the platform's own check.
 */
public final class ContextCompat {

    private ContextCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= 23) {
            return context.checkSelfPermission(permission);
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
