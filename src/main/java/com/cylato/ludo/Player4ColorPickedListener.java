/*
 * Applies a color chosen for the fourth player by repainting the button's background, setting
 * player 3's color on the game view and saving it. In a multiplayer game it is saved as
 * "multiplayer_color" and sent as message 26 with "3;" and the color, e.g. "3;-16777216" for
 * black. Otherwise it is saved as "player4_color".
 */
package com.cylato.ludo;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

class Player4ColorPickedListener
  implements ColorPickerPresenter.ColorSelectionListener
{
  final Player4ColorClickListener owner;
  final View view;

  Player4ColorPickedListener(Player4ColorClickListener owner, View view)
  {
    this.owner = owner;
    this.view = view;
  }

  @Override
  public void onColorSelected(int color)
  {
    GradientDrawable background = (GradientDrawable)this.view.getBackground();
    background.setColor(color);
    background.invalidateSelf();
    this.owner.activity.gameView.setPlayerColor(3, color);
    if (this.owner.activity.isMultiplayer())
    {
      this.owner.activity.preferences.edit().putInt("multiplayer_color", color).commit();
      this.owner.activity.dispatchMessage(26, "3;" + String.valueOf(color));
      return;
    }
    this.owner.activity.preferences.edit().putInt("player4_color", color).commit();
  }
}
