package com.cylato.ludo;

import android.view.View;

/**
 * Opens the color picker for seat 3, starting from the saved color.
 */
class Player3ColorClickListener
  implements View.OnClickListener
{
  final MainActivity activity;

  Player3ColorClickListener(MainActivity paramMainActivity)
  {
    this.activity = paramMainActivity;
  }

  public void onClick(View paramView)
  {
    // -16711936 is opaque green (0xFF00FF00), used when no color is saved yet.
    ColorPickerPresenter localColorPickerPresenter = new ColorPickerPresenter(new Player3ColorPickedListener(this, paramView), this.activity.activity, this.activity.preferences.getInt(this.activity.isMultiplayer() ? "multiplayer_color" : "player3_color", -16711936));
    localColorPickerPresenter.show();
  }
}
