/*
 * Copies the new switch state into shared preferences under "put_new_piece_mandatory", writing it
 * at once with commit, and returns true so the switch keeps the change.
 */
package com.cylato.ludo;

import android.content.SharedPreferences;
import android.preference.Preference;

class MandatoryPieceListener
  implements Preference.OnPreferenceChangeListener
{
  final SharedPreferences preferences;
  final SettingsActivity.SettingsFragment settings;

  MandatoryPieceListener(SettingsActivity.SettingsFragment settings, SharedPreferences preferences)
  {
    this.settings = settings;
    this.preferences = preferences;
  }

  public boolean onPreferenceChange(Preference preference, Object newValue)
  {
    this.preferences.edit().putBoolean("put_new_piece_mandatory", ((Boolean)newValue).booleanValue()).commit();
    return true;
  }
}
