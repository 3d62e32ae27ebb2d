package com.cylato.ludo;

import android.widget.Toast;

/**
 * Saves a picked color for the playing area and marks it as changed.
 */
class PlayingAreaColorPickedListener
  implements ColorPickerPresenter.ColorSelectionListener
{
  final PlayingAreaColorPreferenceListener owner;

  PlayingAreaColorPickedListener(PlayingAreaColorPreferenceListener paramPlayingAreaColorPreferenceListener)
  {
    this.owner = paramPlayingAreaColorPreferenceListener;
  }

  @Override
  public void onColorSelected(int paramInt)
  {
    // The change flag is written before the color, and each value is committed on its own.
    this.owner.preferences.edit().putBoolean("playing_area_change_color", true).commit();
    this.owner.preferences.edit().putInt("playing_area_color", paramInt).commit();
    Toast.makeText(this.owner.settings.getActivity(), R.string.settings_background_changed, 0).show();
  }
}
