/*
 * Starts game setup from the tutorial entry point and reveals the start description. The player
 * checkboxes are animated only while the tutorial flag is set.
 */
package com.cylato.ludo;

import android.view.View;
import android.widget.TextView;

class TutorialStartClickListener implements View.OnClickListener {

    final MainActivity activity;

    TutorialStartClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The TUTORIAL preference defaults to true, so the tutorial counts as active until that
        // key is stored as false.
        activity.tutorialActive = activity.preferences.getBoolean("TUTORIAL", true);
        //Show Text
        TextView desc = (TextView)activity.findViewById(R.id.start_game_description);
        desc.setVisibility(View.VISIBLE);

        //Start game setup
        activity.startGameSetup(view, null);
        //Set Animations if tutorial is still active
        if (activity.tutorialActive) activity.animateCheckboxes();
    }
}
