/*
 * Makes this device reachable by a joining player: Bluetooth mode asks the system for
 * discoverability, while Wi-Fi mode creates a Wi-Fi Direct group and shows a short notice.
 */
package com.cylato.ludo;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

class DiscoverableClickListener implements View.OnClickListener {

	final MainActivity activity;
	
	DiscoverableClickListener(MainActivity newActivity) {
		activity = newActivity;
	}
	
	@Override
	public void onClick(View v) {
		if (activity.bluetoothMode) {
			Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			// Discoverability is requested for 120 seconds, under request code 3.
			discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 120);
			activity.startActivityForResult(discoverableIntent, 3);
		}
		else {
			activity.groupConnectionHandled = false;
			activity.createWifiGroup();
			Toast.makeText(activity.activity, R.string.wifi_creating_group, Toast.LENGTH_SHORT).show();
		}
	}
	
}
