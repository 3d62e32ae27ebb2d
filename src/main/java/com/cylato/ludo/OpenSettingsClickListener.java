/*
 * Click handler that starts the settings screen from the main screen without asking for a result.
 */
package com.cylato.ludo;

import android.content.Intent;
import android.view.View;

class OpenSettingsClickListener implements View.OnClickListener {

	final MainActivity activity;
	
	OpenSettingsClickListener(MainActivity newActivity) {
		activity = newActivity;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity.activity, SettingsActivity.class);
		activity.startActivity(intent);
	}
	
}
