package com.cylato.ludo;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;

/**
 * Handles the background list: the first value opens a color picker, and any other value opens the
 * image choice dialog.
 */
class BackgroundPreferenceListener
  implements Preference.OnPreferenceChangeListener
{
  final SharedPreferences preferences;
  final SettingsActivity.SettingsFragment settings;

  BackgroundPreferenceListener(SettingsActivity.SettingsFragment paramSettingsFragment, SharedPreferences paramSharedPreferences)
  {
    this.settings = paramSettingsFragment;
    this.preferences = paramSharedPreferences;
  }

  public boolean onPreferenceChange(Preference paramPreference, Object paramObject)
  {
    // This flag is set before any choice is made, so it is also set when the dialog is closed
    // without a pick.
    this.preferences.edit().putBoolean("game_background_successfully_changed", true).commit();
    ListPreference localListPreference = (ListPreference)paramPreference;
    // Value 0 in settings_background_array_values means a solid color.
    if (String.valueOf(paramObject).equals(this.settings.getResources().getStringArray(R.array.settings_background_array_values)[0]))
    {
      // -1 is opaque white (0xFFFFFFFF), used when no background color is saved.
      ColorPickerPresenter localColorPickerPresenter = new ColorPickerPresenter(new BackgroundColorPickedListener(this, localListPreference), this.settings.getActivity(), this.preferences.getInt("game_background_color", -1));
      localColorPickerPresenter.show();
    }
    else
    {
      AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.settings.getActivity());
      localBuilder.setTitle(R.string.settings_background_image_title).setItems(R.array.settings_background_image_array, new BackgroundImageChoiceListener(this, localListPreference));
      localBuilder.create().show();
    }
    // Returning false keeps the list value unchanged here; the pick listeners set the index
    // themselves.
    return false;
  }
}
