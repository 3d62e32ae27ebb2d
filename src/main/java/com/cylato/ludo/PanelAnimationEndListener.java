/*
 * Finishes the chat panel's slide, hiding the panel when it has just closed.
 */
package com.cylato.ludo;

import android.view.View;
import android.view.animation.Animation;

class PanelAnimationEndListener implements Animation.AnimationListener {
    final PanelToggleListener owner;

    PanelAnimationEndListener(final PanelToggleListener owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(final Animation animation) {

    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        owner.activity.messagesLayout.clearAnimation();
        // The toggle flips messagesVisible before starting the slide and makes the panel visible
        // before it opens, so only the closing case needs work here.
        if (!owner.activity.messagesVisible) {
            owner.activity.messagesLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
    }
}
