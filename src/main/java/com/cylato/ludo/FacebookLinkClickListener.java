/*
 * Click handler that asks the about screen to open a fixed web address.
 */
package com.cylato.ludo;

import android.view.View;

class FacebookLinkClickListener implements View.OnClickListener {

	final AboutActivity activity;
	
	FacebookLinkClickListener(AboutActivity newActivity) {
		activity = newActivity;
	}
	
	@Override
	public void onClick(View v) {
		activity.openUrl("https://social.example/studio");
	}
	
}
