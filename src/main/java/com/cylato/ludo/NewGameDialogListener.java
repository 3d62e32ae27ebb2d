/*
 * Handles the confirming button of the new-game dialog and first logs the canceled game. With
 * newGame set, it starts a new game at once. Otherwise it resets a local game, tells the other
 * players and closes the Bluetooth or Wi-Fi connection according to role, then returns to the
 * menu.
 */
package com.cylato.ludo;

import android.content.DialogInterface;

class NewGameDialogListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;
  final boolean newGame;

  NewGameDialogListener(MainActivity activity, boolean newGame)
  {
    this.activity = activity;
    this.newGame = newGame;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    this.activity.logGameCanceled();
    // With newGame set, a new game starts at once and no connection is closed.
    if (this.newGame)
    {
      this.activity.startNewGame(null, null);
      return;
    }
    if (!this.activity.isMultiplayer())
      this.activity.gameView.resetGame();
    // Hosts send message 15 and clients send message 14, each with the local player key, before
    // their connection is closed so the message can still be sent.
    if ((this.activity.bluetoothMode) && (this.activity.isHost))
    {
      this.activity.dispatchMessage(15, this.activity.localPlayerKey);
      this.activity.bluetoothServerThread.disconnectAll();
      this.activity.bluetoothServerThread = null;
    }
    else if (this.activity.bluetoothMode)
    {
      this.activity.dispatchMessage(14, this.activity.localPlayerKey);
      this.activity.bluetoothClientThread.cancel();
      this.activity.bluetoothClientThread = null;
    }
    else if ((this.activity.wifiGame) && (this.activity.isHost))
    {
      this.activity.dispatchMessage(15, this.activity.localPlayerKey);
      this.activity.stopServerThread();
    }
    else if (this.activity.wifiGame)
    {
      this.activity.dispatchMessage(14, this.activity.localPlayerKey);
      this.activity.stopWifiClient();
    }
    // Reached in every case except a new game, including a local game with no connection to close.
    this.activity.resetToMenu();
  }
}
