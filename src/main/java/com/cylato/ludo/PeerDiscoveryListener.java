/*
 * Appends newly found Wi-Fi Direct peers to the device list activity, storing each peer's address
 * and showing its device name.
 */
package com.cylato.ludo;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;

class PeerDiscoveryListener implements WifiP2pManager.PeerListListener {
    final WifiP2pDeviceListActivity activity;

    PeerDiscoveryListener(WifiP2pDeviceListActivity wifiP2pDeviceListActivity) {
        this.activity = wifiP2pDeviceListActivity;
    }

    public void onPeersAvailable(WifiP2pDeviceList peersList) {
        for (WifiP2pDevice device : peersList.getDeviceList()) {
            // Duplicates are skipped by address, so peerAddresses and peerAdapter grow in step and
            // a list position always maps to its own address.
            if (!this.activity.peerAddresses.contains(device.deviceAddress)) {
                this.activity.peerAddresses.add(device.deviceAddress);
                this.activity.peerAdapter.add(device.deviceName);
            }
        }
    }
}
