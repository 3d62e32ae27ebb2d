package com.cylato.ludo;

import android.graphics.Color;
import android.view.View;

/**
 * Opens the color picker for seat 1, starting from the saved color.
 */
class Player1ColorClickListener
  implements View.OnClickListener
{
  final MainActivity activity;

  Player1ColorClickListener(MainActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    // Red is the default when no color has been saved yet.
    new ColorPickerPresenter(new Player1ColorPickedListener(this, view), this.activity.activity, this.activity.preferences.getInt(this.activity.isMultiplayer() ? "multiplayer_color" : "player1_color", Color.RED)).show();
  }
}
