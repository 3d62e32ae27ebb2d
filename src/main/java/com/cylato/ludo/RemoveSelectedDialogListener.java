/*
 * Confirm button for dropping the players held in pendingPlayers. Only the host removes each one
 * and then sends a turn cancellation; any other device just closes the dialog.
 */
package com.cylato.ludo;

import android.content.DialogInterface;

import java.util.List;

class RemoveSelectedDialogListener implements DialogInterface.OnClickListener {
    final ConfirmDialogRunnable owner;
    final List pendingPlayers;

    RemoveSelectedDialogListener(ConfirmDialogRunnable runnable, List pendingPlayers) {
        this.owner = runnable;
        this.pendingPlayers = pendingPlayers;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (this.owner.activity.isHost) {
            for (String participantId : (List<String>) this.pendingPlayers) {
                this.owner.activity.removeParticipant(participantId);
            }
            this.owner.activity.sendCancelTurn();
        }
        dialog.dismiss();
    }
}
