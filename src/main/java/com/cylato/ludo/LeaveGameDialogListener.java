/*
 * Leave button: sends message 7 through the activity, then resets the activity to the menu and
 * finally dismisses the dialog.
 */
package com.cylato.ludo;

import android.content.DialogInterface;

class LeaveGameDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    LeaveGameDialogListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.activity.dispatchMessage(7, null);
        this.activity.resetToMenu();
        dialog.dismiss();
    }
}
