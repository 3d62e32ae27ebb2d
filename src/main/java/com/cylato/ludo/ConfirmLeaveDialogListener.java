/*
 * Ties one participant id to a dialog button. On click the activity drops that participant first,
 * and the dialog closes afterwards.
 */
package com.cylato.ludo;

import android.content.DialogInterface;

class ConfirmLeaveDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final String participantId;

    ConfirmLeaveDialogListener(MainActivity mainActivity, String participantId) {
        this.activity = mainActivity;
        this.participantId = participantId;
    }

    /**
     * The participant is removed when the dialog is confirmed.
     */
    public void onClick(DialogInterface dialog, int which) {
        this.activity.removeParticipant(this.participantId);
        dialog.dismiss();
    }
}
