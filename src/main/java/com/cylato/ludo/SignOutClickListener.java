/*
 * Signs the player out of the games service and disconnects the API client. It then shows the
 * sign-in buttons again and turns off automatic login.
 */
package com.cylato.ludo;

import android.view.View;

import com.google.android.gms.games.Games;

class SignOutClickListener implements View.OnClickListener  {

    final MainActivity activity;

    SignOutClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.signInRequested = false;
        Games.signOut(activity.googleApiClient);
        activity.googleApiClient.disconnect();
        activity.showSignInButtons();
        // Saving autologin as false keeps this choice across app restarts.
        activity.preferences.edit().putBoolean("autologin", false).commit();
    }
}
