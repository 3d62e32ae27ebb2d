/*
 * Wi-Fi Direct action callback whose success and failure handlers both do nothing, so the
 * request's outcome has no effect on the activity.
 */
package com.cylato.ludo;

import android.net.wifi.p2p.WifiP2pManager;

class SilentActionListener implements WifiP2pManager.ActionListener {
    final WifiP2pDeviceListActivity activity;

    SilentActionListener(WifiP2pDeviceListActivity wifiP2pDeviceListActivity) {
        this.activity = wifiP2pDeviceListActivity;
    }

    public void onFailure(int reason) {
    }

    public void onSuccess() {
    }
}
