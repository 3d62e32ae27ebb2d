package com.cylato.ludo;

class RefreshRunnable implements Runnable {
    final GameView game;

    RefreshRunnable(GameView gameView) {
        this.game = gameView;
    }

    /**
     * Skipped when the game is not running, so a delayed post cannot lay out a finished game.
     */
    public void run() {
        if (!this.game.gameStarted) {
            return;
        }
        this.game.computeLayout();
    }
}
