/*
 * Toggles the chat panel on click: the icon and the panel slide together over the panel's height
 * in 100 ms. Two end listeners then settle the icon's margin and the panel's visibility.
 */
package com.cylato.ludo;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

class PanelToggleListener implements View.OnClickListener {
    final MainActivity activity;

    PanelToggleListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        final int height = activity.messagesLayout.getHeight();
        // Both slides use the same offsets: closing moves from 0 down by the panel height, opening
        // from that height back to 0; with a 300px panel, closing runs 0 to 300.
        final Animation iconAnimation = new TranslateAnimation(0, 0, activity.messagesVisible ? 0 : height,
                activity.messagesVisible ? height : 0);
        iconAnimation.setDuration(100);
        iconAnimation.setAnimationListener(new ChatAnimationEndListener(this));
        final Animation panelAnimation = new TranslateAnimation(0, 0, activity.messagesVisible ? 0 : height,
                !activity.messagesVisible ? 0 : height);
        panelAnimation.setDuration(100);
        panelAnimation.setAnimationListener(new PanelAnimationEndListener(this));
        // The flag flips before the animations start, so the end listeners read the new state; the
        // panel is made visible first so it can be seen sliding in.
        if (!activity.messagesVisible) {
            activity.messagesVisible = true;
            activity.messagesLayout.setVisibility(View.VISIBLE);
        } else {
            activity.messagesVisible = false;
        }
        activity.messagesImage.startAnimation(iconAnimation);
        activity.messagesLayout.startAnimation(panelAnimation);
    }
}
