/*
 * Copies the new switch state into shared preferences under "sound", writing it at once with
 * commit, and returns true so the switch keeps the change.
 */
package com.cylato.ludo;

import android.content.SharedPreferences;
import android.preference.Preference;

class SoundPreferenceListener
  implements Preference.OnPreferenceChangeListener
{
  final SharedPreferences preferences;
  final SettingsActivity.SettingsFragment settings;

  SoundPreferenceListener(SettingsActivity.SettingsFragment settings, SharedPreferences preferences)
  {
    this.settings = settings;
    this.preferences = preferences;
  }

  public boolean onPreferenceChange(Preference preference, Object newValue)
  {
    this.preferences.edit().putBoolean("sound", ((Boolean)newValue).booleanValue()).commit();
    return true;
  }
}
