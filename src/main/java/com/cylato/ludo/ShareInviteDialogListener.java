package com.cylato.ludo;

import android.content.DialogInterface;

import com.google.android.gms.games.c_2;

/**
 * Confirming passes text to the games client call shown, then closes the dialog.
 */
class ShareInviteDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final String text;

    ShareInviteDialogListener(MainActivity mainActivity, String str) {
        this.activity = mainActivity;
        this.text = str;
    }

    public void onClick(DialogInterface dialog, int i) {
        c_2.p.a(this.activity.googleApiClient, this.text);
        dialog.dismiss();
    }
}
