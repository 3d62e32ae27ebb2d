package com.cylato.ludo;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.ListPreference;
import android.widget.Toast;

/**
 * Handles the pick from the background image dialog.
 */
class BackgroundImageChoiceListener
  implements DialogInterface.OnClickListener
{
  final ListPreference preference;
  final BackgroundPreferenceListener owner;

  BackgroundImageChoiceListener(BackgroundPreferenceListener owner, ListPreference preference)
  {
    this.owner = owner;
    this.preference = preference;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    // The first three entries are built-in images; the fourth lets the user pick one from the gallery.
    if ((which == 0) || (which == 1) || (which == 2))
    {
      Toast.makeText(this.owner.settings.getActivity(), R.string.settings_background_changed, Toast.LENGTH_SHORT).show();
    }
    else if (which == 3)
    {
      Intent intent = new Intent("android.intent.action.PICK");
      intent.setType("image/*");
      // Started from the activity, so the result comes back to SettingsActivity.onActivityResult
      // under request code 2000 (a fragment's own request would be answered to the fragment).
      this.owner.settings.getActivity().startActivityForResult(intent, 2000);
    }
    // Both the change flag and the chosen index are saved for any choice, so another value here is
    // still stored as chosen.
    this.owner.preferences.edit().putBoolean("game_background_change", true).commit();
    this.owner.preferences.edit().putInt("game_background_image_choosen", which).commit();
    // Index 1 of the background list is the image choice.
    this.preference.setValueIndex(1);
  }
}
