package com.cylato.ludo;

import android.view.View;

class ScanClickListener implements View.OnClickListener {
    final WifiP2pDeviceListActivity activity;

    ScanClickListener(WifiP2pDeviceListActivity wifiP2pDeviceListActivity) {
        this.activity = wifiP2pDeviceListActivity;
    }

    public void onClick(View view) {
        this.activity.startScan();
        // The button stays hidden until discovery stops or fails.
        view.setVisibility(View.GONE);
    }
}
