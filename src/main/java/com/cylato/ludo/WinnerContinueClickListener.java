package com.cylato.ludo;

import android.view.View;

/**
 * Continue button of the winner dialog; the dismiss that follows the click finds gameOver already
 * set.
 */
class WinnerContinueClickListener implements View.OnClickListener {
    final GameBoardView game;

    WinnerContinueClickListener(GameBoardView gameView) {
        this.game = gameView;
    }

    /**
     * Sets gameOver before continuing so that WinnerDialogDismissListener resets the flag instead of
     * advancing the turn a second time.
     */
    public void onClick(View view) {
        this.game.gameOver = true;
        this.game.onWinnerContinue();
    }
}
