/*
 * Enters Wi-Fi Direct play. If Wi-Fi is off, it shows a waiting dialog that can be cancelled and
 * turns Wi-Fi on, leaving WifiStateReceiver to open the multiplayer setup once the enabled state
 * arrives. If Wi-Fi is already on, setup opens right away.
 */
package com.cylato.ludo;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.View;

class WifiHostClickListener implements View.OnClickListener {

	final MainActivity activity;
	
	WifiHostClickListener(MainActivity newActivity) {
		activity = newActivity;
	}
	
	@Override
	public void onClick(View v) {
		activity.wifiGame = true;
		activity.tutorialActive = false;
		activity.updateOrientation();
		final WifiManager wifiManager = (WifiManager)activity.activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
			activity.waitingForWifi = true;
			AlertDialog.Builder builder;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				builder = new AlertDialog.Builder(activity.activity, android.R.style.Theme_Material_Light_Dialog_Alert);
			else
				builder = new AlertDialog.Builder(activity.activity, AlertDialog.THEME_HOLO_LIGHT);
			builder.setMessage(R.string.wifi_enabling)
				.setNegativeButton(R.string.wifi_failure_dialog_negative_button, new WifiEnableCancelListener(this));
			// The dialog is stored on the main screen so that WifiStateReceiver can dismiss it
			// once Wi-Fi is enabled.
			activity.menuDialog = builder.create();
			activity.menuDialog.show();
			wifiManager.setWifiEnabled(true);
		}
		// The receiver is registered on both paths, because the waiting path depends on it to
		// continue.
		activity.registerWifiReceiver();
		if (activity.waitingForWifi)
			return;
		activity.showMultiplayerSetup();
	}
	
}
