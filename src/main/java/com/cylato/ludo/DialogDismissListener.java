/*
 * Closes the dialog whose button was clicked from the main screen. The which argument is ignored,
 * so every button using this listener simply dismisses.
 */
package com.cylato.ludo;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    DialogDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
