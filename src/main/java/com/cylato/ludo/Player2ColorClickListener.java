package com.cylato.ludo;

import android.view.View;

/**
 * Opens the color picker for seat 2, starting from the saved color.
 */
class Player2ColorClickListener
  implements View.OnClickListener
{
  final MainActivity activity;

  Player2ColorClickListener(MainActivity paramMainActivity)
  {
    this.activity = paramMainActivity;
  }

  public void onClick(View paramView)
  {
    // -16776961 is opaque blue (0xFF0000FF), used when no color is saved yet.
    ColorPickerPresenter localColorPickerPresenter = new ColorPickerPresenter(new Player2ColorPickedListener(this, paramView), this.activity.activity, this.activity.preferences.getInt(this.activity.isMultiplayer() ? "multiplayer_color" : "player2_color", -16776961));
    localColorPickerPresenter.show();
  }
}
