/*
 * Writes the boolean setting under the key increase_put_new_piece_chance as soon as the preference
 * changes.
 */
package com.cylato.ludo;

import android.content.SharedPreferences;
import android.preference.Preference;

class NewPieceChanceChangeListener implements Preference.OnPreferenceChangeListener {

    final SharedPreferences preferences;
    final SettingsActivity.SettingsFragment fragment;

    NewPieceChanceChangeListener(SettingsActivity.SettingsFragment fragment, SharedPreferences preferences) {
        this.fragment = fragment;
        this.preferences = preferences;
    }

    @Override
    public boolean onPreferenceChange(Preference pref, Object value) {

        // The cast expects a Boolean, as a checkbox or switch preference delivers. Any other value
        // type would throw ClassCastException here.
        boolean increaseNewPieceProbability = (Boolean) value;
        //Save preference change
        preferences.edit().putBoolean("increase_put_new_piece_chance", increaseNewPieceProbability)
                .commit();
        // Returning true accepts the change, so the preference framework also stores and displays
        // the new value.
        return true;
    }
}
