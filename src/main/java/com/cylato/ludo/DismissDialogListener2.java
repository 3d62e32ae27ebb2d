package com.cylato.ludo;

import android.content.DialogInterface;

/**
 * Just closes the About dialog.
 */
class DismissDialogListener2 implements DialogInterface.OnClickListener {

	final AboutActivity activity;
	
	DismissDialogListener2(AboutActivity newActivity) {
		activity = newActivity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
	
}
