/*
 * Wi-Fi Direct action callback that takes no action on success or on any failure reason.
 */
package com.cylato.ludo;

import android.net.wifi.p2p.WifiP2pManager;

class PassiveP2pActionListener implements WifiP2pManager.ActionListener {

	final MainActivity activity;
	
	PassiveP2pActionListener(MainActivity newActivity) {
		activity = newActivity;
	}
	
	@Override
	public void onSuccess() {
	}
	
	@Override
	public void onFailure(int error) {
	}
	
}
