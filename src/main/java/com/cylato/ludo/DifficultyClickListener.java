/*
 * Applies the difficulty picked in a dialog, saves it to preferences, and restarts the game when
 * the listener was created with restartAfter set.
 */
package com.cylato.ludo;

import android.content.DialogInterface;

class DifficultyClickListener implements DialogInterface.OnClickListener {
  final MainActivity activity;
  final boolean restartAfter;

  DifficultyClickListener(MainActivity activity, boolean restartAfter) {
    this.activity = activity;
    this.restartAfter = restartAfter;
  }

  @Override public void onClick(DialogInterface dialog, int which) {
    // which is the clicked item's position and indexes the values array, so the dialog's items
    // must line up with that array.
    activity.applyDifficulty(activity.getResources().getStringArray(R.array.game_difficulty_array_values)[which]);
    // commit writes the preference synchronously, before startGame is reached.
    activity.preferences.edit().putString("pref_game_difficulty",
        activity.getResources().getStringArray(R.array.game_difficulty_array_values)[which]).commit();

    if (restartAfter) {
      activity.startGame();
    }
  }
}
