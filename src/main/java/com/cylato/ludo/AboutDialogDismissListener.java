/*
 * Closes the dialog whose button was clicked in the about screen. The id argument is ignored, so
 * every button using this listener behaves the same.
 */
package com.cylato.ludo;

import android.content.DialogInterface;

class AboutDialogDismissListener implements DialogInterface.OnClickListener {

    final AboutActivity activity;

    AboutDialogDismissListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
