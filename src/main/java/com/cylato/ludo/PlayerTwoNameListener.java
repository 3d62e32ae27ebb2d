/*
 * In a multiplayer game, when the name field's editor action fires, sends message 2 with "2" put
 * before the typed name, e.g. "2Guest". It also keeps the name in multiplayerName and saves it
 * under "multiplayer_name".
 */
package com.cylato.ludo;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

class PlayerTwoNameListener
  implements TextView.OnEditorActionListener
{
  final MainActivity activity;

  PlayerTwoNameListener(MainActivity activity)
  {
    this.activity = activity;
  }

  public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
  {
    if (this.activity.isMultiplayer())
    {
      EditText name = (EditText)v;
      this.activity.dispatchMessage(2, "2" + name.getText().toString());
      this.activity.multiplayerName = name.getText().toString();
      this.activity.preferences.edit().putString("multiplayer_name", this.activity.multiplayerName).commit();
    }
    // Returning false leaves the event unconsumed so the editor's default action still runs.
    return false;
  }
}
