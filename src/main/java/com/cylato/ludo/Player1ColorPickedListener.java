package com.cylato.ludo;

import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Applies a color picked for seat 1 to the swatch and the board, then saves it and, in
 * multiplayer, sends it to the others.
 */
class Player1ColorPickedListener
  implements ColorPickerPresenter.ColorSelectionListener
{
  final Player1ColorClickListener owner;
  final View view;

  Player1ColorPickedListener(Player1ColorClickListener paramPlayer1ColorClickListener, View paramView)
  {
    this.owner = paramPlayer1ColorClickListener;
    this.view = paramView;
  }

  @Override
  public void onColorSelected(int paramInt)
  {
    GradientDrawable localGradientDrawable = (GradientDrawable)this.view.getBackground();
    localGradientDrawable.setColor(paramInt);
    localGradientDrawable.invalidateSelf();
    // Index 0 is the seat-1 slot in the game view.
    this.owner.activity.gameView.setPlayerColor(0, paramInt);
    if (this.owner.activity.isMultiplayer())
    {
      // In multiplayer the color is saved under the shared multiplayer key, not the per-seat key.
      this.owner.activity.preferences.edit().putInt("multiplayer_color", paramInt).commit();
      MainActivity localMainActivity2 = this.owner.activity;
      // The payload is seat index, a semicolon, then the color as a signed decimal int, e.g.
      // "0;-65536".
      localMainActivity2.dispatchMessage(26, "0;" + String.valueOf(paramInt));
      return;
    }
    MainActivity localMainActivity1 = this.owner.activity;
    SharedPreferences localSharedPreferences = localMainActivity1.preferences;
    SharedPreferences.Editor localEditor = localSharedPreferences.edit();
    localEditor.putInt("player1_color", paramInt).commit();
  }
}
