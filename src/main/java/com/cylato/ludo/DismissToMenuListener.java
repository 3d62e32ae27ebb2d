/*
 * Closes its dialog, then sends the activity held by the owning ConfirmDialogRunnable back to the
 * menu.
 */
package com.cylato.ludo;

import android.content.DialogInterface;

class DismissToMenuListener implements DialogInterface.OnClickListener {
    final ConfirmDialogRunnable owner;

    DismissToMenuListener(ConfirmDialogRunnable runnable) {
        this.owner = runnable;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.owner.activity.resetToMenu();
    }
}
