/*
 * Sets the "reset_colors" flag in shared preferences when the setting is tapped and shows a short
 * toast. No color is changed here.
 */
package com.cylato.ludo;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.widget.Toast;

class ResetColorsClickListener
  implements Preference.OnPreferenceClickListener
{
  final SharedPreferences preferences;
  final SettingsActivity.SettingsFragment settings;

  ResetColorsClickListener(SettingsActivity.SettingsFragment settings, SharedPreferences preferences)
  {
    this.settings = settings;
    this.preferences = preferences;
  }

  public boolean onPreferenceClick(Preference preference)
  {
    this.preferences.edit().putBoolean("reset_colors", true).commit();
    Toast.makeText(this.settings.getActivity(), "Colors will reset", Toast.LENGTH_SHORT).show();
    return false;
  }
}
