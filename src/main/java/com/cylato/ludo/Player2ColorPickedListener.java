package com.cylato.ludo;

import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Applies a color picked for seat 2 to the swatch and the board, then saves it and, in
 * multiplayer, sends it to the others.
 */
class Player2ColorPickedListener
  implements ColorPickerPresenter.ColorSelectionListener
{
  final Player2ColorClickListener owner;
  final View view;

  Player2ColorPickedListener(Player2ColorClickListener paramPlayer2ColorClickListener, View paramView)
  {
    this.owner = paramPlayer2ColorClickListener;
    this.view = paramView;
  }

  @Override
  public void onColorSelected(int paramInt)
  {
    GradientDrawable localGradientDrawable = (GradientDrawable)this.view.getBackground();
    localGradientDrawable.setColor(paramInt);
    localGradientDrawable.invalidateSelf();
    // Index 1 is the seat-2 slot in the game view.
    this.owner.activity.gameView.setPlayerColor(1, paramInt);
    if (this.owner.activity.isMultiplayer())
    {
      // In multiplayer the color is saved under the shared multiplayer key, not the per-seat key.
      this.owner.activity.preferences.edit().putInt("multiplayer_color", paramInt).commit();
      MainActivity localMainActivity2 = this.owner.activity;
      // The payload is seat index, a semicolon, then the color as a signed decimal int, e.g.
      // "1;-16776961".
      localMainActivity2.dispatchMessage(26, "1;" + String.valueOf(paramInt));
      return;
    }
    MainActivity localMainActivity1 = this.owner.activity;
    SharedPreferences localSharedPreferences = localMainActivity1.preferences;
    SharedPreferences.Editor localEditor = localSharedPreferences.edit();
    localEditor.putInt("player2_color", paramInt).commit();
  }
}
