/*
 * Opens the about screen in a new activity when clicked. The intent uses the main activity's
 * activity field as its context.
 */
package com.cylato.ludo;

import android.content.Intent;
import android.view.View;

class OpenAboutClickListener implements View.OnClickListener {

    final MainActivity activity;

    OpenAboutClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity.activity, AboutActivity.class);
        activity.startActivity(intent);
    }
}
