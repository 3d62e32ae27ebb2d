package com.cylato.ludo;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides the chat panel and its icon in or out together, flipping the visible flag first.
 */
class PanelToggleListener implements View.OnClickListener {
    final MainActivity activity;

    PanelToggleListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        final int height = activity.messagesLayout.getHeight();
        // The icon moves by the panel height: up on open, down on close.
        final Animation animHide = new TranslateAnimation(0, 0, activity.messagesVisible ? 0 : height,
                activity.messagesVisible ? height : 0);
        animHide.setDuration(100);
        animHide.setAnimationListener(new ChatAnimationEndListener(this));
        final Animation animShow = new TranslateAnimation(0, 0, activity.messagesVisible ? 0 : height,
                !activity.messagesVisible ? 0 : height);
        animShow.setDuration(100);
        animShow.setAnimationListener(new PanelAnimationEndListener(this));
        // The panel is made visible before it slides in; hiding waits for the animation end.
        if (!activity.messagesVisible) {
            activity.messagesVisible = true;
            activity.messagesLayout.setVisibility(View.VISIBLE);
        } else {
            activity.messagesVisible = false;
        }
        activity.messagesImage.startAnimation(animHide);
        activity.messagesLayout.startAnimation(animShow);
    }
}
