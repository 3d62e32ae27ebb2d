package com.cylato.ludo;

import android.content.DialogInterface;

class ConfirmLeaveDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final String text;

    ConfirmLeaveDialogListener(MainActivity mainActivity, String str) {
        this.activity = mainActivity;
        this.text = str;
    }

    /**
     * text holds the participant ID; that participant is removed when the dialog is confirmed.
     */
    public void onClick(DialogInterface dialog, int i) {
        this.activity.removeParticipant(this.text);
        dialog.dismiss();
    }
}
