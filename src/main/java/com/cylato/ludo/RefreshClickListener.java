/*
 * Click handler that starts a new multiplayer session on the main screen.
 */
package com.cylato.ludo;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {

	final MainActivity activity;
	
	RefreshClickListener(MainActivity newActivity) {
		activity = newActivity;
	}
	
	@Override
	public void onClick(View v) {
		activity.startMultiplayerSession();
	}
	
}
