package com.cylato.ludo;

import android.app.AlertDialog;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.widget.Toast;

class WifiFailureListener implements WifiP2pManager.ActionListener {
    final WifiP2pDeviceListActivity activity;
    final WifiP2pDeviceListActivity context;

    WifiFailureListener(WifiP2pDeviceListActivity wifiP2pDeviceListActivity, WifiP2pDeviceListActivity wifiP2pDeviceListActivity2) {
        this.activity = wifiP2pDeviceListActivity;
        this.context = wifiP2pDeviceListActivity2;
    }

    public void onSuccess() {
    }

    /**
     * Each failure shows the scan button again and counts up. The third failure in a row resets
     * the count and offers a Wi-Fi restart.
     */
    public void onFailure(int errorCode) {
       activity.findViewById(R.id.button_scan).setVisibility(0);
       Toast.makeText(context, R.string.wifi_failure, 0).show();
       activity.discoveryState++;

       // After repeated failures, offer to restart Wi-Fi and the app
       if (activity.discoveryState > 2) {
          AlertDialog.Builder builder;
          activity.discoveryState = 0;

          // The Material dialog theme exists only from API 21. Older versions use numeric theme 3.
          if (Build.VERSION.SDK_INT >= 21) {
             builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
          }
          else {
             builder = new AlertDialog.Builder(context, 3);
          }

          builder.setTitle(R.string.wifi_failure_dialog_title);
          builder.setMessage(R.string.wifi_failure_dialog_message);
          builder.setNegativeButton(R.string.wifi_failure_dialog_negative_button, new CancelWifiDialogListener(this));
          builder.setPositiveButton(R.string.wifi_failure_dialog_positive_button, new WifiRestartDialogListener(this));

          AlertDialog alert = builder.create();
          alert.show();
       }
    }
}
