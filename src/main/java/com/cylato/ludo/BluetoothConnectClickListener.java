/*
 * Dialog button handler that closes the dialog, then opens the Bluetooth device list screen for a
 * result under request code 2.
 */
package com.cylato.ludo;

import android.content.DialogInterface;
import android.content.Intent;

class BluetoothConnectClickListener implements DialogInterface.OnClickListener {

	final MainActivity activity;
	
	BluetoothConnectClickListener(MainActivity newActivity) {
		activity = newActivity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Intent serverIntent = new Intent();
		serverIntent.setClass(activity, BluetoothDeviceListActivity.class);
		// The same request code 2 comes back to the main screen's onActivityResult when the picker
		// returns.
		activity.startActivityForResult(serverIntent, 2);
	}
	
}
