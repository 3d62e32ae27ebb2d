/*
 * Setting gameOver first makes the winner dialog's dismiss listener only clear the flag, instead
 * of ending the game a second time.
 */
package com.cylato.ludo;

import android.view.View;

class WinnerEndClickListener implements View.OnClickListener {
    final GameBoardView game;

    WinnerEndClickListener(GameBoardView gameView) {
        this.game = gameView;
    }

    public void onClick(View view) {
        this.game.gameOver = true;
        this.game.onWinnerEnd();
    }
}
