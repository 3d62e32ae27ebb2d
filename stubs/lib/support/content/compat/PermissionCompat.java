// Stand-in for the support library's ContextCompat.checkSelfPermission.
package lib.support.content.compat;

import android.content.Context;
import android.os.Build;
import android.os.Process;

public final class PermissionCompat {

    private PermissionCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= 23) {
            return context.checkSelfPermission(permission);
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
