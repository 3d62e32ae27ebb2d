/*
 * Handles a change of the background list setting. It first marks the change in shared
 * preferences, then opens a color picker for the first value or a dialog of background images for
 * any other value. The dialog listeners it creates read its preferences and settings fields and
 * set the list value themselves once a choice is made.
 */
package com.cylato.ludo;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.ListPreference;
import android.preference.Preference;

class BackgroundPreferenceListener
  implements Preference.OnPreferenceChangeListener
{
  final SharedPreferences preferences;
  final SettingsActivity.SettingsFragment settings;

  BackgroundPreferenceListener(SettingsActivity.SettingsFragment settings, SharedPreferences preferences)
  {
    this.settings = settings;
    this.preferences = preferences;
  }

  public boolean onPreferenceChange(Preference preference, Object newValue)
  {
    this.preferences.edit().putBoolean("game_background_successfully_changed", true).commit();
    ListPreference listPreference = (ListPreference)preference;
    // newValue is compared as a string with the first entry of the values array, and any other
    // value leads to the image dialog.
    if (String.valueOf(newValue).equals(this.settings.getResources().getStringArray(R.array.settings_background_array_values)[0]))
    {
      // White is used when no background color is saved.
      new ColorPickerPresenter(new BackgroundColorPickedListener(this, listPreference), this.settings.getActivity(), this.preferences.getInt("game_background_color", Color.WHITE)).show();
    }
    else
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(this.settings.getActivity());
      builder.setTitle(R.string.settings_background_image_title).setItems(R.array.settings_background_image_array, new BackgroundImageChoiceListener(this, listPreference));
      builder.create().show();
    }
    // Returning false keeps the list from storing newValue, so the selection is applied later by
    // the picker or image listener, and not at all if no choice is made.
    return false;
  }
}
