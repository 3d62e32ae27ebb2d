/*
 * Opens a fixed store developer page through the owning AboutActivity's openUrl whenever the view
 * is clicked.
 */
package com.cylato.ludo;

import android.view.View;

/**
 * Opens the studio's page in the store.
 */
class ShowAppsClickListener implements View.OnClickListener {

	final AboutActivity activity;

	ShowAppsClickListener(AboutActivity newActivity) {
		activity = newActivity;
	}

	@Override
	public void onClick(View v) {
		activity.openUrl("https://store.example/apps/developer?id=studio");
	}

}
