/*
 * Builds a mailto send intent with the app name as subject and starts it through a chooser.
 */
package com.cylato.ludo;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens a mail to the studio.
 */
class ContactUsClickListener implements View.OnClickListener {

	final AboutActivity activity;

	ContactUsClickListener(AboutActivity newActivity) {
		activity = newActivity;
	}

	@Override
	public void onClick(View v) {
		// ACTION_SENDTO with a mailto URI offers only apps that handle that scheme.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:contact@studio.example"));
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.about_contact_us)));
	}

}
