/*
 * Switches the main screen from its menu buttons to the new-game options panel. It also marks the
 * startup dialog as dismissed so it is not shown again.
 */
package com.cylato.ludo;

import android.view.View;

class NewGameOptionsClickListener implements View.OnClickListener {

    final MainActivity activity;

    NewGameOptionsClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.hideMenuButtons();
        activity.newGameOptions.setVisibility(View.VISIBLE);

        //Don't display startup dialog anymore
        activity.startupDismissed = true;
    }
}
