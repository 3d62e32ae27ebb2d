package com.cylato.ludo;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

/**
 * When a multiplayer game is on, sends the edited name for seat 1 to the other devices and keeps
 * it as this device's multiplayer name.
 */
class PlayerOneNameListener
  implements TextView.OnEditorActionListener
{
  final MainActivity activity;

  PlayerOneNameListener(MainActivity paramMainActivity)
  {
    this.activity = paramMainActivity;
  }

  public boolean onEditorAction(TextView paramTextView, int paramInt, KeyEvent paramKeyEvent)
  {
    if (this.activity.isMultiplayer())
    {
      EditText localEditText = (EditText)paramTextView;
      // The seat digit goes first, so the payload is "1" followed by the typed name.
      this.activity.dispatchMessage(2, "1" + localEditText.getText().toString());
      this.activity.multiplayerName = localEditText.getText().toString();
      this.activity.preferences.edit().putString("multiplayer_name", this.activity.multiplayerName).commit();
    }
    // Returning false lets the editor go on with its default handling of the action.
    return false;
  }
}
