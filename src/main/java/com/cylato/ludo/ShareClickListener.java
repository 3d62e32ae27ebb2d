/*
 * Builds a plain-text send intent with the app name as subject and a store link made from the
 * package name, then shows it through a titled chooser so the user picks the target app.
 */
package com.cylato.ludo;

import android.content.Intent;
import android.view.View;

/**
 * Shares the app's store page as text.
 */
class ShareClickListener implements View.OnClickListener {

	final AboutActivity activity;

	ShareClickListener(AboutActivity newActivity) {
		activity = newActivity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_TEXT, "https://store.example/apps/details?id=" + activity.getPackageName());
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.about_share)));
	}

}
