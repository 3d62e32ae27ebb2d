package com.cylato.ludo;

import android.view.View;

/**
 * Opens the studio's Twitter page from the About screen.
 */
class TwitterClickListener implements View.OnClickListener {

    final AboutActivity activity;

    TwitterClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The URL is passed to the activity, which decides how to open it.
        activity.openUrl("https://twitter.com/ExampleStudio");
    }
}
