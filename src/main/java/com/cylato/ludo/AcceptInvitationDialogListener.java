/*
 * Accepts a game invitation from a dialog button. Any running game is first saved or abandoned,
 * and a multiplayer session is opened unless an internet game is already active.
 */
package com.cylato.ludo;

import android.content.DialogInterface;

class AcceptInvitationDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final String invitationId;

    AcceptInvitationDialogListener(MainActivity mainActivity, String invitationId) {
        this.activity = mainActivity;
        this.invitationId = invitationId;
    }

    public void onClick(DialogInterface dialog, int which) {
        // A single-player game is saved to preferences so it can resume; a running multiplayer
        // game is dropped by returning to the menu.
        if (this.activity.gameStarted && !this.activity.isMultiplayer()) {
            this.activity.gameView.saveToPrefs();
        } else if (this.activity.gameStarted) {
            this.activity.resetToMenu();
        }
        if (!this.activity.internetGame) {
            this.activity.startMultiplayerSession();
        }
        this.activity.acceptInvitation(this.invitationId);
    }
}
