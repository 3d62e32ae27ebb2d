/*
 * Writes the internet-game keep-alive setting to the given SharedPreferences under
 * internet_game_keep_alive whenever the preference changes.
 */
package com.cylato.ludo;

import android.content.SharedPreferences;
import android.preference.Preference;

class KeepAlivePreferenceListener implements Preference.OnPreferenceChangeListener {

    final SettingsActivity.SettingsFragment settings;
    final SharedPreferences preferences;

    KeepAlivePreferenceListener(final SettingsActivity.SettingsFragment settings, final SharedPreferences preferences) {
        this.settings = settings;
        this.preferences = preferences;
    }

    @Override
    public boolean onPreferenceChange(final Preference preference, final Object newValue) {
        // Assumes a Boolean value; commit writes synchronously, and returning true lets the
        // preference accept the change.
        preferences.edit().putBoolean("internet_game_keep_alive", (Boolean) newValue).commit();
        return true;
    }
}
