package com.cylato.ludo;

import android.view.View;

/**
 * Opens the color picker for seat 1, starting from the saved color.
 */
class Player1ColorClickListener
  implements View.OnClickListener
{
  final MainActivity activity;

  Player1ColorClickListener(MainActivity paramMainActivity)
  {
    this.activity = paramMainActivity;
  }

  public void onClick(View paramView)
  {
    // -65536 is opaque red (0xFFFF0000), used when no color is saved yet.
    ColorPickerPresenter localColorPickerPresenter = new ColorPickerPresenter(new Player1ColorPickedListener(this, paramView), this.activity.activity, this.activity.preferences.getInt(this.activity.isMultiplayer() ? "multiplayer_color" : "player1_color", -65536));
    localColorPickerPresenter.show();
  }
}
