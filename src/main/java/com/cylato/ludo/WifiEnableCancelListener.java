/*
 * Cancel button of the Wi-Fi enabling dialog: it stops waiting for Wi-Fi, returns the main screen
 * to its menu and closes the dialog.
 */
package com.cylato.ludo;

import android.content.DialogInterface;

class WifiEnableCancelListener implements DialogInterface.OnClickListener {

	final WifiHostClickListener holder;
	
	WifiEnableCancelListener(WifiHostClickListener newHolder) {
		holder = newHolder;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		holder.activity.waitingForWifi = false;
		holder.activity.resetToMenu();
		dialog.dismiss();
	}
	
}
