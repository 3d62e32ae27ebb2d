package com.cylato.ludo;

import android.content.DialogInterface;

import java.util.List;

class RemoveSelectedDialogListener implements DialogInterface.OnClickListener {
    final ConfirmDialogRunnable owner;
    final List onePlayerSelected;

    RemoveSelectedDialogListener(ConfirmDialogRunnable runnable, List list) {
        this.owner = runnable;
        this.onePlayerSelected = list;
    }

    /**
     * Only the host removes participants, then cancels the current turn. Any other player just
     * sees the dialog close.
     */
    public void onClick(DialogInterface dialog, int which) {
        if (this.owner.activity.isHost) {
            for (String participantId : (List<String>) this.onePlayerSelected) {
                this.owner.activity.removeParticipant(participantId);
            }
            this.owner.activity.sendCancelTurn();
        }
        dialog.dismiss();
    }
}
