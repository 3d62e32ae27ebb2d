/*
 * Turns system Wi-Fi and Wi-Fi Direct broadcasts into changes on the main screen. A Wi-Fi state
 * change can finish a restart, end a running game, or resume setup after waiting for Wi-Fi. A
 * Wi-Fi Direct disable sends the player back to the menu. Connection changes update the connection
 * flags and, when connected, request connection info. Device changes refresh the local key and
 * name until a group has been handled.
 */
package com.cylato.ludo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.widget.Toast;

class WifiStateReceiver extends BroadcastReceiver {

	final MainActivity activity;
	
	WifiStateReceiver(MainActivity newActivity) {
		activity = newActivity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Toast toast;
		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
			// The default of -1 matches no Wi-Fi state, so a broadcast missing the extra takes no
			// branch.
			int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
			// During a restart, a disable is followed by switching Wi-Fi back on, instead of being
			// treated as losing Wi-Fi.
			if (activity.restarting && state == WifiManager.WIFI_STATE_DISABLED) {
				activity.restarting = false;
				activity.enableWifi();
			}
			else if (state == WifiManager.WIFI_STATE_DISABLED && activity.gameStarted) {
				toast = Toast.makeText(activity.activity, "Wi-Fi disabled", Toast.LENGTH_LONG);
				toast.show();
				activity.resetToMenu();
			}
			else if (activity.waitingForWifi && state == WifiManager.WIFI_STATE_ENABLED) {
				activity.waitingForWifi = false;
				if (activity.menuDialog != null)
					activity.menuDialog.dismiss();
				activity.showMultiplayerSetup();
			}
		} else if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
			int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
			if (state == WifiP2pManager.WIFI_P2P_STATE_DISABLED && !activity.waitingForWifi && !activity.restarting) {
				Toast.makeText(activity.activity, R.string.wifi_not_available, Toast.LENGTH_LONG).show();
				activity.resetToMenu();
			}
		}
		else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
			// Connection broadcasts that arrive before the Wi-Fi Direct manager exists are
			// dropped.
			if (activity.wifiP2pManager == null)
				return;

			NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);

			if (networkInfo.isConnected()) {
				activity.wifiConnecting = false;
				activity.wifiGroupActive = true;
				// The reply is delivered to the main screen's connectionInfoListener through the
				// shared channel.
				activity.wifiP2pManager.requestConnectionInfo(activity.wifiP2pChannel, activity.connectionInfoListener);
			} else {
				activity.wifiConnecting = false;
				activity.wifiGroupActive = false;
			}
		} else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
			WifiP2pDevice device = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
			// The local identity is not updated while groupConnectionHandled is set; semicolons are
			// stripped from the name.
			if (!activity.groupConnectionHandled) {
				activity.localPlayerKey = device.deviceAddress;
				activity.localDefaultName = device.deviceName.replace(";", "");
			}
		}
	}
	
}
