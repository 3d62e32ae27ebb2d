/*
 * Switches the main screen into Bluetooth play when tapped. It sets the mode flags, prepares the
 * adapter, local identity and empty slot lists, then replaces the menu with the host and client
 * buttons. All state is written straight into the shared MainActivity.
 */
package com.cylato.ludo;

import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

class BluetoothHostClickListener implements View.OnClickListener {

	final MainActivity activity;
	
	BluetoothHostClickListener(MainActivity newActivity) {
		activity = newActivity;
	}
	
	@Override
	public void onClick(View v) {
		activity.bluetoothMode = true;
		activity.tutorialActive = false;
		activity.updateOrientation();
		// The adapter and slot bookkeeping are set up only while bannerLoaded is false; otherwise
		// the existing ones are kept.
		if (!activity.bannerLoaded) {
			activity.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// A device without a Bluetooth adapter gets a message and returns to the menu before
			// any slot state is created.
			if (activity.bluetoothAdapter == null) {
				Toast.makeText(activity.activity, R.string.bluetooth_not_available, Toast.LENGTH_LONG).show();
				activity.resetToMenu();
				return;
			}
			// Semicolons are stripped from the adapter name, the same rule WifiStateReceiver
			// applies to Wi-Fi names.
			activity.localPlayerKey = activity.bluetoothAdapter.getName().replace(";", "");
			activity.localDefaultName = activity.localPlayerKey;
			
			activity.freeSlots = new ArrayList<>();
			activity.slotPlayerIds = new String[3];
			activity.slotPlayerNames = new String[3];
			activity.queuedMessages = new ArrayList<>();

			activity.initWifiState();
		}
		activity.newGameOptions.setVisibility(View.GONE);
		activity.gameView.resetColors();
		activity.hideMenuButtons();
		activity.adjustPlayerNameMargins();
		activity.hostButton.setVisibility(View.VISIBLE);
		activity.clientButton.setVisibility(View.VISIBLE);
		activity.progressDialog.setCancelable(true);
		activity.progressDialog.setMessage(activity.getResources().getString(R.string.bluetooth_client_connecting));
		activity.helpText.setText(R.string.bluetooth_game);
		if (!activity.activityActive && !activity.dialogShown) {
			activity.dialogShown = true;
			Toast.makeText(activity.activity, R.string.recommend_update, Toast.LENGTH_LONG).show();
		}
	}
	
}
