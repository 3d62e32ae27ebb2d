package com.cylato.ludo;

import android.view.View;

/**
 * Toggles the fourth player slot, directly offline or through the network state in multiplayer.
 */
class FourthPlayerClickListener implements View.OnClickListener {

    final MainActivity activity;

    FourthPlayerClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Offline, the click toggles the playing player locally.
        if (!activity.isMultiplayer()) activity.changePlayingPlayer(v);
        else {
            //If in Multiplayer check if the current user is the host and the selected checkbox was locked
            if (activity.player4Checkbox.isChecked() && (activity.isHost || activity.internetGame)) {
                //Check if active state is locked
                if (activity.isSlotLocked(3)) {
                    // A locked slot cannot be taken, so the box is unticked and nothing is sent.
                    activity.player4Checkbox.setChecked(false);
                    return;
                }
            }
            // The requested state is read before the reset below.
            boolean isActive = activity.player4Checkbox.isChecked();
            //Immediately reset state
            activity.player4Checkbox.setChecked(false);

            //Submit new state to other devices
            activity.updatePlayerState(
                    !activity.bluetoothMode && !activity.wifiGame ? activity.localParticipantId
                            : activity.localPlayerKey, 3, isActive, null, true);
        }
    }
}
