/*
 * Handles a failed Wi-Fi Direct request by showing the scan button again with a short toast and
 * counting the failure on the activity. On the third counted failure the count returns to 0, and a
 * dialog offers to restart Wi-Fi and the app.
 */
package com.cylato.ludo;

import android.app.AlertDialog;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

class WifiFailureListener implements WifiP2pManager.ActionListener {
    final WifiP2pDeviceListActivity activity;
    final WifiP2pDeviceListActivity context;

    WifiFailureListener(WifiP2pDeviceListActivity activity, WifiP2pDeviceListActivity context) {
        this.activity = activity;
        this.context = context;
    }

    public void onSuccess() {
    }

    public void onFailure(int errorCode) {
       // Shown again so the user can retry the scan.
       activity.findViewById(R.id.button_scan).setVisibility(View.VISIBLE);
       Toast.makeText(context, R.string.wifi_failure, Toast.LENGTH_SHORT).show();
       activity.discoveryFailures++;

       // After repeated failures, offer to restart Wi-Fi and the app
       if (activity.discoveryFailures > 2) {
          AlertDialog.Builder builder;
          activity.discoveryFailures = 0;

          // The Material dialog theme exists only from Lollipop; older versions use Holo light.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
             builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
          }
          else {
             builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
          }

          builder.setTitle(R.string.wifi_failure_dialog_title);
          builder.setMessage(R.string.wifi_failure_dialog_message);
          // Both button listeners receive this object and reach the activity and context through
          // it.
          builder.setNegativeButton(R.string.wifi_failure_dialog_negative_button, new CancelWifiDialogListener(this));
          builder.setPositiveButton(R.string.wifi_failure_dialog_positive_button, new WifiRestartDialogListener(this));

          AlertDialog alert = builder.create();
          alert.show();
       }
    }
}
