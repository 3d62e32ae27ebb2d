/*
 * Receives the color chosen in the background color picker and saves it under
 * "game_background_color". It then shows a confirmation toast, sets the "game_background_change"
 * flag and selects the first list entry, which is the color option.
 */
package com.cylato.ludo;

import android.preference.ListPreference;
import android.widget.Toast;

class BackgroundColorPickedListener
  implements ColorPickerPresenter.ColorSelectionListener
{
  final ListPreference preference;
  final BackgroundPreferenceListener owner;

  BackgroundColorPickedListener(BackgroundPreferenceListener owner, ListPreference preference)
  {
    this.owner = owner;
    this.preference = preference;
  }

  @Override
  public void onColorSelected(int color)
  {
    this.owner.preferences.edit().putInt("game_background_color", color).commit();
    Toast.makeText(this.owner.settings.getActivity(), R.string.settings_background_changed, Toast.LENGTH_SHORT).show();
    this.owner.preferences.edit().putBoolean("game_background_change", true).commit();
    // Sets the list value here because BackgroundPreferenceListener returns false and never stores
    // the chosen value itself.
    this.preference.setValueIndex(0);
  }
}
