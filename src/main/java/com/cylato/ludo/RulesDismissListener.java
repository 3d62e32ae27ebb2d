/*
 * Dialog button handler that dismisses the dialog whose button was pressed, keeping the about
 * screen as its owner.
 */
package com.cylato.ludo;

import android.content.DialogInterface;

/**
 * Just closes the rules dialog.
 */
class RulesDismissListener implements DialogInterface.OnClickListener {

	final AboutActivity activity;
	
	RulesDismissListener(AboutActivity newActivity) {
		activity = newActivity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
	
}
