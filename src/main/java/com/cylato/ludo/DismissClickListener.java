/*
 * Closes the dialog it is attached to, then returns the activity to the menu.
 */
package com.cylato.ludo;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
  final MainActivity activity;

  DismissClickListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    activity.resetToMenu();
  }
}
