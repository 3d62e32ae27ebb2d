/*
 * Opens a color picker when the playing area color setting is tapped. The picker starts from the
 * saved color, or from rgb(255, 211, 147) if none is saved, and PlayingAreaColorPickedListener
 * stores the result.
 */
package com.cylato.ludo;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.Preference;

class PlayingAreaColorPreferenceListener
  implements Preference.OnPreferenceClickListener
{
  final SharedPreferences preferences;
  final SettingsActivity.SettingsFragment settings;

  PlayingAreaColorPreferenceListener(SettingsActivity.SettingsFragment settings, SharedPreferences preferences)
  {
    this.settings = settings;
    this.preferences = preferences;
  }

  public boolean onPreferenceClick(Preference preference)
  {
    new ColorPickerPresenter(new PlayingAreaColorPickedListener(this), this.settings.getActivity(), this.preferences.getInt("playing_area_color", Color.rgb(255, 211, 147))).show();
    // Returning false leaves the click unconsumed, so the preference's default click handling
    // still runs.
    return false;
  }
}
