/*
 * Reacts to Wi-Fi Direct broadcasts for the device list. A peer change asks the manager for the
 * current peers, which go to the activity's peer listener. A discovery state change shows the scan
 * button only while discovery is not running.
 */
package com.cylato.ludo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pManager;
import android.view.View;
import android.widget.Button;

class WifiDirectReceiver extends BroadcastReceiver {
    final WifiP2pDeviceListActivity activity;

    WifiDirectReceiver(WifiP2pDeviceListActivity wifiP2pDeviceListActivity) {
        this.activity = wifiP2pDeviceListActivity;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
            if (activity.p2pManager != null) {
                activity.p2pManager.requestPeers(activity.p2pChannel, activity.peerListListener);
            }
        } else if (WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION.equals(action)) {
            // Any state other than started, including a missing extra read as -1, shows the scan
            // button again.
            if (intent.getIntExtra(WifiP2pManager.EXTRA_DISCOVERY_STATE, -1) == WifiP2pManager.WIFI_P2P_DISCOVERY_STARTED) {
                ((Button) activity.findViewById(R.id.button_scan)).setVisibility(View.GONE);
            } else {
                ((Button) activity.findViewById(R.id.button_scan)).setVisibility(View.VISIBLE);
            }
        }
    }
}
