/*
 * Writes the fast-AI setting to the given SharedPreferences under the key fast_ai whenever the
 * preference changes.
 */
package com.cylato.ludo;

import android.content.SharedPreferences;
import android.preference.Preference;

class FastAiPreferenceListener implements Preference.OnPreferenceChangeListener {

    final SettingsActivity.SettingsFragment settings;
    final SharedPreferences preferences;

    FastAiPreferenceListener(final SettingsActivity.SettingsFragment settings, final SharedPreferences preferences) {
        this.settings = settings;
        this.preferences = preferences;
    }


    @Override
    public boolean onPreferenceChange(final Preference preference, final Object newValue) {
        // Assumes a Boolean value; commit writes synchronously, and returning true lets the
        // preference accept the change.
        preferences.edit().putBoolean("fast_ai", (Boolean) newValue).commit();
        return true;
    }
}
