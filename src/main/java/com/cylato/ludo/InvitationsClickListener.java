/*
 * Forwards a click to the main activity's showInvitations and adds no logic of its own.
 */
package com.cylato.ludo;

import android.view.View;

class InvitationsClickListener implements View.OnClickListener {

    final MainActivity activity;

    InvitationsClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showInvitations();
    }
}
