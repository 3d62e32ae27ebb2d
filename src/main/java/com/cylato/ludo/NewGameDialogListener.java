package com.cylato.ludo;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

/**
 * Handles confirming that the current game should be given up, either starting a new game or going
 * back to the menu.
 */
class NewGameDialogListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;
  final boolean enabled;

  NewGameDialogListener(MainActivity paramMainActivity, boolean paramBoolean)
  {
    this.activity = paramMainActivity;
    this.enabled = paramBoolean;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.activity.logGameCanceled();
    // With enabled set, a new game starts at once and no connection is closed.
    if (this.enabled)
    {
      this.activity.startNewGame((View)null, (Bundle)null);
      return;
    }
    if (!this.activity.isMultiplayer())
      this.activity.gameView.resetGame();
    if ((this.activity.bluetoothMode) && (this.activity.isHost))
    {
      MainActivity localMainActivity3 = this.activity;
      // A host sends message 15 and a client sends message 14, each with the local player key,
      // before its connection closes.
      localMainActivity3.dispatchMessage(15, this.activity.localPlayerKey);
      this.activity.wifiHostThread.disconnectAll();
      this.activity.wifiHostThread = null;
    }
    else if (this.activity.bluetoothMode)
    {
      MainActivity localMainActivity2 = this.activity;
      localMainActivity2.dispatchMessage(14, this.activity.localPlayerKey);
      this.activity.bluetoothClientThread.cancel();
      this.activity.bluetoothClientThread = null;
    }
    else if ((this.activity.wifiGame) && (this.activity.isHost))
    {
      MainActivity localMainActivity1 = this.activity;
      localMainActivity1.dispatchMessage(15, this.activity.localPlayerKey);
      this.activity.stopServerThread();
    }
    else if (this.activity.wifiGame)
    {
      MainActivity localMainActivity = this.activity;
      localMainActivity.dispatchMessage(14, this.activity.localPlayerKey);
      this.activity.stopWifiClient();
    }
    // Every path that does not start a new game ends back at the menu.
    this.activity.resetToMenu();
  }
}
