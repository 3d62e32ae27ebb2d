/*
 * Holds one invitation id and, when the dialog button is clicked, declines it through the games
 * API with the activity's client.
 */
package com.cylato.ludo;

import android.content.DialogInterface;

import com.google.android.gms.games.Games;

/**
 * Declines the invitation, then closes the dialog.
 */
class DeclineInvitationDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final String invitationId;

    DeclineInvitationDialogListener(MainActivity mainActivity, String invitationId) {
        this.activity = mainActivity;
        this.invitationId = invitationId;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed right after the decline call is made.
        Games.RealTimeMultiplayer.declineInvitation(this.activity.googleApiClient, this.invitationId);
        dialog.dismiss();
    }
}
