/*
 * Disables the sign-in button, records that sign-in was requested and starts connecting the Google
 * API client.
 */
package com.cylato.ludo;

import android.view.View;

class ConnectButtonClickListener implements View.OnClickListener {

	final MainActivity activity;
	
	ConnectButtonClickListener(MainActivity newActivity) {
		activity = newActivity;
	}
	
	@Override
	public void onClick(View v) {
		activity.signInButton.setEnabled(false);
		activity.signInRequested = true;
		activity.googleApiClient.connect();
	}
	
}
