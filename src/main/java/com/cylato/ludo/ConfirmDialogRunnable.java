/*
 * Shows a confirmation-delay dialog. It is built once and cached in the activity's currentDialog,
 * so later runs reuse the same instance. The host sees the pending player names with a delay note
 * and a continue button, while other players see a waiting text. Each time the dialog goes from
 * hidden to shown, message 34 is dispatched with the activity's last message.
 */
package com.cylato.ludo;

import android.app.AlertDialog;
import android.os.Build;

import java.util.List;

class ConfirmDialogRunnable implements Runnable {
  final MainActivity activity;

  ConfirmDialogRunnable(MainActivity activity) {
    this.activity = activity;
  }

  @Override public void run() {
    if (activity.currentDialog == null) {
      AlertDialog.Builder builder;
      // Uses the Material light alert theme on API 21 and up, and the holo light theme below that.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        builder = new AlertDialog.Builder(activity.activity, android.R.style.Theme_Material_Light_Dialog_Alert);
      } else {
        builder = new AlertDialog.Builder(activity.activity, AlertDialog.THEME_HOLO_LIGHT);
      }

      List<String> pending = activity.getPendingPlayers();
      String label = "";
      // Each name gets a trailing separator that is cut off below, so [A, B] gives "A, B, " and
      // then "A, B". An empty list leaves the label "", nothing is cut, and the text starts with a
      // space.
      for (String name : pending) {
        label += name + ", ";
      }
      if (label.length() > 2) {
        label = label.substring(0, label.length() - 2);
      }
      label += " " + activity.getResources().getString(R.string.bluetooth_message_confirmations_delay_message);

      builder.setTitle(R.string.bluetooth_message_confirmations_delay_title)
          .setMessage(activity.isHost
              ? label
              : activity.getResources().getString(R.string.bluetooth_ad_waiting))
          .setPositiveButton(activity.isHost
              ? R.string.winner_dialog_button_continue
              : R.string.internet_game_start_button_wait, new RemoveSelectedDialogListener(this, pending))
          .setNegativeButton(R.string.winner_dialog_button_end, new DismissToMenuListener(this));

      activity.currentDialog = builder.create();
    }

    // A dialog that is already open is not shown again, so message 34 is not sent twice for one
    // display.
    if (!activity.currentDialog.isShowing()) {
      activity.currentDialog.show();
      activity.dispatchMessage(34, activity.lastMessage);
    }
  }
}
