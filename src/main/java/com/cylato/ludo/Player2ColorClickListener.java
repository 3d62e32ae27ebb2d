package com.cylato.ludo;

import android.graphics.Color;
import android.view.View;

/**
 * Opens the color picker for seat 2, starting from the saved color.
 */
class Player2ColorClickListener
  implements View.OnClickListener
{
  final MainActivity activity;

  Player2ColorClickListener(MainActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    // Blue is the default when no color has been saved yet.
    new ColorPickerPresenter(new Player2ColorPickedListener(this, view), this.activity.activity, this.activity.preferences.getInt(this.activity.isMultiplayer() ? "multiplayer_color" : "player2_color", Color.BLUE)).show();
  }
}
