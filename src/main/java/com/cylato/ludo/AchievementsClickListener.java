/*
 * Forwards a click to the main activity's showAchievements and adds no logic of its own.
 */
package com.cylato.ludo;

import android.view.View;

class AchievementsClickListener implements View.OnClickListener {

    final MainActivity activity;

    AchievementsClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showAchievements();
    }
}
