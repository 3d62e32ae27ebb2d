/*
 * Saves the fullscreen switch under "fullscreen" in shared preferences and replaces the switch's
 * summary with the settings_need_restart_app text. It returns true so the switch keeps the new
 * state.
 */
package com.cylato.ludo;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.SwitchPreference;

class FullscreenPreferenceListener
  implements Preference.OnPreferenceChangeListener
{
  final SharedPreferences preferences;
  final SwitchPreference preference;
  final SettingsActivity.SettingsFragment settings;

  FullscreenPreferenceListener(SettingsActivity.SettingsFragment settings, SharedPreferences preferences, SwitchPreference preference)
  {
    this.settings = settings;
    this.preferences = preferences;
    this.preference = preference;
  }

  public boolean onPreferenceChange(Preference changedPreference, Object newValue)
  {
    this.preferences.edit().putBoolean("fullscreen", ((Boolean)newValue).booleanValue()).commit();
    // The summary is set on the switch given to the constructor, not on the changedPreference
    // argument.
    this.preference.setSummary(R.string.settings_need_restart_app);
    return true;
  }
}
