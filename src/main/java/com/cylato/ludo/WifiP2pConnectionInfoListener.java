/*
 * Handles Wi-Fi Direct connection details once a group has formed. The group owner becomes host,
 * takes its group address as the local key and starts the host with 28364. Any other member starts
 * a client to the owner's address with that same number, so both sides must agree on it.
 */
package com.cylato.ludo;

import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.view.View;

class WifiP2pConnectionInfoListener implements WifiP2pManager.ConnectionInfoListener {

	final MainActivity activity;
	
	WifiP2pConnectionInfoListener(MainActivity newActivity) {
		activity = newActivity;
	}
	
	@Override
	public void onConnectionInfoAvailable(WifiP2pInfo info) {
        // groupConnectionHandled is set right away so repeated connection broadcasts start the host or
        // client only once.
        if (info.groupFormed && !activity.groupConnectionHandled) {
        	activity.groupConnectionHandled = true;
            activity.wifiGame = true;

            if (info.isGroupOwner) {
                activity.isHost = true;

                activity.localPlayerKey = info.groupOwnerAddress.getHostAddress();

                activity.startWifiHost(28364);
                
                activity.hostButton.setVisibility(View.GONE);
                activity.clientButton.setVisibility(View.GONE);
                // The host hides the host and client choice, reports group formation with no
                // arguments and refreshes the device list.
                activity.onGroupFormed(null, null);
                activity.updateDeviceList();
            }
            else {
                activity.isHost = false;

                activity.startWifiClient(info.groupOwnerAddress.getHostAddress(), 28364);
            }
        }
	}
	
}
