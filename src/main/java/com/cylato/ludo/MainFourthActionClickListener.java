package com.cylato.ludo;

import android.view.View;

/**
 * Fourth main menu action, which shows the achievements.
 */
class MainFourthActionClickListener implements View.OnClickListener {

    final MainActivity activity;

    MainFourthActionClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // All achievement handling is left to the activity.
        activity.showAchievements();
    }
}
