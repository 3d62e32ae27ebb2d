/*
 * Saves a color chosen for the playing area under "playing_area_color", sets the
 * "playing_area_change_color" flag and shows the background-changed toast.
 */
package com.cylato.ludo;

import android.widget.Toast;

class PlayingAreaColorPickedListener
  implements ColorPickerPresenter.ColorSelectionListener
{
  final PlayingAreaColorPreferenceListener owner;

  PlayingAreaColorPickedListener(PlayingAreaColorPreferenceListener owner)
  {
    this.owner = owner;
  }

  @Override
  public void onColorSelected(int color)
  {
    this.owner.preferences.edit().putBoolean("playing_area_change_color", true).commit();
    this.owner.preferences.edit().putInt("playing_area_color", color).commit();
    Toast.makeText(this.owner.settings.getActivity(), R.string.settings_background_changed, Toast.LENGTH_SHORT).show();
  }
}
