/*
 * Closes the dialog whose button was clicked on the main screen. The id argument is ignored, so
 * any button using this listener just dismisses.
 */
package com.cylato.ludo;

import android.content.DialogInterface;

class MainDialogDismissListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    MainDialogDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
