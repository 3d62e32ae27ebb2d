package com.cylato.ludo;

class NextPlayerRunnable implements Runnable {
    final GameBoardView game;

    NextPlayerRunnable(GameBoardView gameView) {
        this.game = gameView;
    }

    /**
     * Does nothing once the game has stopped. Single-player games, hosts and internet games pass
     * the turn; Bluetooth and Wi-Fi clients send message 5 instead.
     */
    public void run() {
        if (!this.game.gameStarted) {
            return;
        }
        if (!this.game.activity.isMultiplayer() || game.activity.isHosting() || game.activity.isInternetGame()) {
            this.game.nextTurn();
        } else if (game.activity.isBluetoothClient() || game.activity.isWifiClient()) {
            game.activity.dispatchMessage(5, null);
        }
    }
}
