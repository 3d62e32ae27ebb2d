/*
 * Restart button of the Wi-Fi failure dialog. It switches Wi-Fi off and on, tells the user by
 * toast, starts the app's launch activity as a fresh task and then ends the process.
 */
package com.cylato.ludo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.Toast;

class WifiRestartDialogListener implements DialogInterface.OnClickListener {
    final WifiFailureListener owner;

    WifiRestartDialogListener(WifiFailureListener wifiFailureListener) {
        this.owner = wifiFailureListener;
    }

    public void onClick(DialogInterface dialog, int which) {
        WifiManager wm = (WifiManager) this.owner.activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(false);
        wm.setWifiEnabled(true);
        Toast.makeText(this.owner.activity.getApplicationContext(), R.string.wifi_failure_toast, Toast.LENGTH_LONG).show();
        // makeRestartActivityTask clears the current task; System.exit follows so that the
        // relaunched activity starts in a new process.
        Intent restartIntent = Intent.makeRestartActivityTask(owner.context.getPackageManager().getLaunchIntentForPackage(owner.context.getPackageName()).getComponent());
        this.owner.context.startActivity(restartIntent);
        System.exit(0);
    }
}
