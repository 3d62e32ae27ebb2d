package com.cylato.ludo;

import android.content.DialogInterface;

/**
 * Turns the picked list item into a player count for an internet game.
 */
class PlayerCountSelectListener implements DialogInterface.OnClickListener {

    final PlayerCountDialogOpener parent;

    PlayerCountSelectListener(PlayerCountDialogOpener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, final int which) {
        // The 'which' argument contains the index position of the selected item
        int numberOfPlayers = which + 1;
        // Item index is zero-based, so index 0 means one player and index 2 means three.
        parent.activity.setPlayerCount(numberOfPlayers);
    }
}
