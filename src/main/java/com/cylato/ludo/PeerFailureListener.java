/*
 * Wi-Fi Direct action callback that does nothing on success and shows the main screen's Wi-Fi
 * error on failure.
 */
package com.cylato.ludo;

import android.net.wifi.p2p.WifiP2pManager;

class PeerFailureListener implements WifiP2pManager.ActionListener {

	final MainActivity activity;
	
	PeerFailureListener(MainActivity newActivity) {
		activity = newActivity;
	}
	
	@Override
	public void onSuccess() {
	}
	
	@Override
	public void onFailure(int reason) {
		activity.showWifiFailure();
	}
	
}
