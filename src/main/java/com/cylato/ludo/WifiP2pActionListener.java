/*
 * Passes a failed Wi-Fi peer-to-peer request to the main activity, which shows its failure
 * message. Success needs no action.
 */
package com.cylato.ludo;

import android.net.wifi.p2p.WifiP2pManager;

class WifiP2pActionListener implements WifiP2pManager.ActionListener {

    final MainActivity activity;

    WifiP2pActionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailure(int reason) {
        // The reason code is not inspected, so every failure leads to the same message.
        activity.showWifiFailure();
    }
}
