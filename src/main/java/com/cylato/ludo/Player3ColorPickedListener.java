package com.cylato.ludo;

import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Applies a color picked for seat 3 to the swatch and the board, then saves it and, in
 * multiplayer, sends it to the others.
 */
class Player3ColorPickedListener
  implements ColorPickerPresenter.ColorSelectionListener
{
  final Player3ColorClickListener owner;
  final View view;

  Player3ColorPickedListener(Player3ColorClickListener paramPlayer3ColorClickListener, View paramView)
  {
    this.owner = paramPlayer3ColorClickListener;
    this.view = paramView;
  }

  @Override
  public void onColorSelected(int paramInt)
  {
    GradientDrawable localGradientDrawable = (GradientDrawable)this.view.getBackground();
    localGradientDrawable.setColor(paramInt);
    localGradientDrawable.invalidateSelf();
    // Index 2 is the seat-3 slot in the game view.
    this.owner.activity.gameView.setPlayerColor(2, paramInt);
    if (this.owner.activity.isMultiplayer())
    {
      // In multiplayer the color is saved under the shared multiplayer key, not the per-seat key.
      this.owner.activity.preferences.edit().putInt("multiplayer_color", paramInt).commit();
      MainActivity localMainActivity2 = this.owner.activity;
      // The payload is seat index, a semicolon, then the color as a signed decimal int, e.g.
      // "2;-16711936".
      localMainActivity2.dispatchMessage(26, "2;" + String.valueOf(paramInt));
      return;
    }
    MainActivity localMainActivity1 = this.owner.activity;
    SharedPreferences localSharedPreferences = localMainActivity1.preferences;
    SharedPreferences.Editor localEditor = localSharedPreferences.edit();
    localEditor.putInt("player3_color", paramInt).commit();
  }
}
