package com.cylato.ludo;

/**
 * Runs one AI step on the board view. The gameStarted check covers posts that outlive the game.
 */
class AiTurnRunnable implements Runnable {
    final GameBoardView game;

    AiTurnRunnable(GameBoardView gameView) {
        this.game = gameView;
    }

    /**
     * Plays the AI turn or the automatic move. Skipped when the game is not running, so a delayed
     * post cannot play in a finished game.
     */
    public void run() {
        if (!this.game.gameStarted) {
            return;
        }
        this.game.performAiTurn();
    }
}
