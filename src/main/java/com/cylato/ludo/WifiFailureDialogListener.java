/*
 * Handles the button of the Wi-Fi failure dialog. It restarts the app, shows a long failure toast,
 * and then closes the dialog, in that order.
 */
package com.cylato.ludo;

import android.content.DialogInterface;
import android.widget.Toast;

class WifiFailureDialogListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    WifiFailureDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {

        // The id argument is ignored, so any button using this listener leads to the restart.
        activity.restartApp();

        //Show message
        Toast.makeText(activity.getApplicationContext(), R.string
                .wifi_failure_toast, Toast.LENGTH_LONG).show();

        dialog.dismiss();
    }
}
