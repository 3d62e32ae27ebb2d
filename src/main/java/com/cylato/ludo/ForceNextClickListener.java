package com.cylato.ludo;

import android.view.View;

class ForceNextClickListener implements View.OnClickListener {
    final GameBoardView game;

    ForceNextClickListener(GameBoardView gameView) {
        this.game = gameView;
    }

    /**
     * Sets gameOver before continuing so that TurnDismissListener resets the flag instead of
     * advancing the turn a second time.
     */
    public void onClick(View view) {
        this.game.gameOver = true;
        this.game.onWinnerContinue();
    }
}
