/*
 * Writes the show-toast setting to the given SharedPreferences under the key show_toast whenever
 * the preference changes.
 */
package com.cylato.ludo;

import android.content.SharedPreferences;
import android.preference.Preference;

class ShowToastPreferenceListener implements Preference.OnPreferenceChangeListener {

    final SettingsActivity.SettingsFragment settings;
    final SharedPreferences preferences;

    ShowToastPreferenceListener(final SettingsActivity.SettingsFragment settings, final SharedPreferences preferences) {
        this.settings = settings;
        this.preferences = preferences;
    }

    @Override
    public boolean onPreferenceChange(final Preference preference, final Object newValue) {
        // Assumes a Boolean value; commit writes synchronously, and returning true lets the
        // preference accept the change.
        preferences.edit().putBoolean("show_toast", (Boolean) newValue).commit();
        return true;
    }
}
