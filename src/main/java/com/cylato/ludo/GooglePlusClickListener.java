/*
 * Opens a fixed social profile page through the about activity's openUrl whenever the view is
 * clicked.
 */
package com.cylato.ludo;

import android.view.View;

class GooglePlusClickListener implements View.OnClickListener {

    final AboutActivity activity;

    GooglePlusClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.openUrl("https://plus.google.com/000000000000000000000/posts");
    }
}
