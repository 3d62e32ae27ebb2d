/*
 * Builds a store details link from the running package name and hands it to the activity's
 * openUrl.
 */
package com.cylato.ludo;

import android.view.View;

/**
 * Opens the app's store page.
 */
class GooglePlayClickListener implements View.OnClickListener {

	final AboutActivity activity;

	GooglePlayClickListener(AboutActivity newActivity) {
		activity = newActivity;
	}

	@Override
	public void onClick(View v) {
		activity.openUrl("https://store.example/apps/details?id=" + activity.getPackageName());
	}

}
