/*
 * Stores the new switch state under "automatic_move" in shared preferences, writing it at once
 * with commit, and returns true so the preference also keeps and shows the new value.
 */
package com.cylato.ludo;

import android.content.SharedPreferences;
import android.preference.Preference;

class AutomaticMovePreferenceListener
  implements Preference.OnPreferenceChangeListener
{
  final SharedPreferences preferences;
  final SettingsActivity.SettingsFragment settings;

  AutomaticMovePreferenceListener(SettingsActivity.SettingsFragment settings, SharedPreferences preferences)
  {
    this.settings = settings;
    this.preferences = preferences;
  }

  public boolean onPreferenceChange(Preference preference, Object newValue)
  {
    this.preferences.edit().putBoolean("automatic_move", ((Boolean)newValue).booleanValue()).commit();
    return true;
  }
}
