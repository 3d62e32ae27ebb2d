/*
 * Applies a color chosen for the first player by repainting the button's background, setting
 * player 0's color on the game view and saving it. In a multiplayer game it is saved as
 * "multiplayer_color" and sent as message 26 with "0;" and the color, e.g. "0;-65536" for red.
 * Otherwise it is saved as "player1_color".
 */
package com.cylato.ludo;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

class Player1ColorPickedListener
  implements ColorPickerPresenter.ColorSelectionListener
{
  final Player1ColorClickListener owner;
  final View view;

  Player1ColorPickedListener(Player1ColorClickListener owner, View view)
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
    this.owner.activity.gameView.setPlayerColor(0, color);
    if (this.owner.activity.isMultiplayer())
    {
      this.owner.activity.preferences.edit().putInt("multiplayer_color", color).commit();
      this.owner.activity.dispatchMessage(26, "0;" + String.valueOf(color));
      return;
    }
    this.owner.activity.preferences.edit().putInt("player1_color", color).commit();
  }
}
