package com.cylato.ludo;

import android.content.DialogInterface;

class WinnerDialogDismissListener implements DialogInterface.OnDismissListener {
    final GameBoardView game;

    WinnerDialogDismissListener(GameBoardView gameView) {
        this.game = gameView;
    }

    /**
     * If neither winner button set gameOver, this ends the game once at most one player remains
     * unfinished, and otherwise continues. Either way gameOver is cleared for the next dialog.
     */
    public void onDismiss(DialogInterface dialog) {
        if (!game.gameOver) {
            // With 4 players and finishedCount 2, 2 + 1 >= 3 ends the game; with finishedCount 1
            // it continues.
            if (game.finishedCount + 1 >= game.playerCount - 1) {
                game.onWinnerEnd();
            } else {
                game.onWinnerContinue();
            }
        } else {
            game.gameOver = false;
        }
        // Runs on every dismiss, whichever button or path closed the dialog.
        if (!game.activity.isMultiplayer()) {
            game.activity.unlockOrientation();
        }
    }
}
