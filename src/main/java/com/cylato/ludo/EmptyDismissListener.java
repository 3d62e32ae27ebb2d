/*
 * Dismiss listener that does nothing when its dialog closes; the activity reference is only
 * stored.
 */
package com.cylato.ludo;

import android.content.DialogInterface;

class EmptyDismissListener implements DialogInterface.OnDismissListener {
    final MainActivity activity;

    EmptyDismissListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public void onDismiss(DialogInterface dialog) {
    }
}
