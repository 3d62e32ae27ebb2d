/*
 * Forwards a click to the main activity's startQuickGame and adds no logic of its own.
 */
package com.cylato.ludo;

import android.view.View;

class QuickGameClickListener implements View.OnClickListener {

    final MainActivity activity;

    QuickGameClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startQuickGame();
    }
}
