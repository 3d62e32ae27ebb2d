/*
 * On a dialog click, resends the activity's last message; when this device is the host, the turn
 * is cancelled first.
 */
package com.cylato.ludo;

import android.content.DialogInterface;

class ResendMessageDialogListener implements DialogInterface.OnClickListener {
  final MainActivity activity;

  ResendMessageDialogListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override public void onClick(DialogInterface dialog, int which) {
    if (activity.isHost) {
      activity.sendCancelTurn();
    }

    // lastMessage holds "code;payload", so "12;3,4" dispatches code 12 with "3,4". Without a ';',
    // substring(0, -1) throws.
    int i = activity.lastMessage.indexOf(";");
    activity.dispatchMessage(Integer.parseInt(activity.lastMessage.substring(0, i)),
        activity.lastMessage.substring(i + 1));

    dialog.dismiss();
  }
}
