package com.cylato.ludo;

import android.graphics.Color;
import android.view.View;

/**
 * Opens the color picker for seat 3, starting from the saved color.
 */
class Player3ColorClickListener
  implements View.OnClickListener
{
  final MainActivity activity;

  Player3ColorClickListener(MainActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    // Green is the default when no color has been saved yet.
    new ColorPickerPresenter(new Player3ColorPickedListener(this, view), this.activity.activity, this.activity.preferences.getInt(this.activity.isMultiplayer() ? "multiplayer_color" : "player3_color", Color.GREEN)).show();
  }
}
