/*
 * Forwards a click to the main activity's showLeaderboards and adds no logic of its own.
 */
package com.cylato.ludo;

import android.view.View;

class LeaderboardsClickListener implements View.OnClickListener {

    final MainActivity activity;

    LeaderboardsClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showLeaderboards();
    }
}
