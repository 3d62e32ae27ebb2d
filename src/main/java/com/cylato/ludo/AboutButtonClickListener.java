/*
 * Click handler that asks the about screen to show the game rules whenever its view is tapped.
 */
package com.cylato.ludo;

import android.view.View;

class AboutButtonClickListener implements View.OnClickListener {

	final AboutActivity activity;
	
	AboutButtonClickListener(AboutActivity newActivity) {
		activity = newActivity;
	}
	
	@Override
	public void onClick(View v) {
		activity.showRules();
	}
	
}
