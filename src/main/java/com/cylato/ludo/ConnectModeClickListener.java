/*
 * Opens a peer picker so this device can join a game, choosing Bluetooth or Wi-Fi Direct by the
 * shared bluetoothMode flag. In Bluetooth mode each unmet precondition ends the click early, so
 * the picker opens only once the adapter exists, is on, and location permission is in place.
 */
package com.cylato.ludo;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

class ConnectModeClickListener implements View.OnClickListener {

	final MainActivity activity;
	
	ConnectModeClickListener(MainActivity newActivity) {
		activity = newActivity;
	}
	
	@Override
	public void onClick(View v) {
		Intent serverIntent = null;
		if (activity.bluetoothMode) {
			// A present but disabled adapter is first asked to turn on, with request code 1.
			if (activity.bluetoothAdapter != null && !activity.bluetoothAdapter.isEnabled()) {
				activity.bluetoothRequested = true;
				Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				activity.startActivityForResult(enableIntent, 1);
				return;
			}
			else if (activity.bluetoothAdapter == null) {
				Toast.makeText(activity.activity, R.string.bluetooth_enable_bt_error, Toast.LENGTH_LONG).show();
				return;
			}
			else if (activity.needsLocationPermission()) {
				activity.requestLocationPermission();
				return;
			}
			else {
				serverIntent = new Intent();
				serverIntent.setClass(activity, BluetoothDeviceListActivity.class);
				activity.startActivityForResult(serverIntent, 2);
			}
		}
		else {
			// Cleared so that the next group formed is handled again by the connection info
			// listener.
			activity.groupConnectionHandled = false;
			serverIntent = new Intent();
			serverIntent.setClass(activity, WifiP2pDeviceListActivity.class);
			activity.startActivityForResult(serverIntent, 4);
		}
	}
	
}
