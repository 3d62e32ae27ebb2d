/*
 * Dialog button handler that records the location permission request on the main screen, then asks
 * the system for coarse location under request code 1006.
 */
package com.cylato.ludo;

import android.Manifest;
import android.content.DialogInterface;

class RequestLocationPermissionListener implements DialogInterface.OnClickListener {

	final MainActivity activity;
	
	RequestLocationPermissionListener(MainActivity newActivity) {
		activity = newActivity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.locationPermissionRequested = true;
		android.support.v4.app.ActivityCompat.requestPermissions(activity.activity, new String[] { Manifest.permission.ACCESS_COARSE_LOCATION }, 1006);
	}
	
}
