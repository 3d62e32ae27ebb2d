package com.cylato.ludo;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

/**
 * When a multiplayer game is on, sends the edited name for seat 2 to the other devices and keeps
 * it as this device's multiplayer name.
 */
class PlayerTwoNameListener
  implements TextView.OnEditorActionListener
{
  final MainActivity activity;

  PlayerTwoNameListener(MainActivity paramMainActivity)
  {
    this.activity = paramMainActivity;
  }

  public boolean onEditorAction(TextView paramTextView, int paramInt, KeyEvent paramKeyEvent)
  {
    if (this.activity.isMultiplayer())
    {
      EditText localEditText = (EditText)paramTextView;
      // The seat digit goes first, so the payload is "2" followed by the typed name.
      this.activity.dispatchMessage(2, "2" + localEditText.getText().toString());
      this.activity.multiplayerName = localEditText.getText().toString();
      this.activity.preferences.edit().putString("multiplayer_name", this.activity.multiplayerName).commit();
    }
    return false;
  }
}
