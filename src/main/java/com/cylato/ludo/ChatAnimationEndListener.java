/*
 * Finishes the chat icon's slide by clearing its animation and fixing its final place with a
 * bottom margin, based on the panel state PanelToggleListener already switched.
 */
package com.cylato.ludo;

import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

class ChatAnimationEndListener  implements Animation.AnimationListener {

    final PanelToggleListener owner;

    ChatAnimationEndListener(final PanelToggleListener owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(final Animation animation) {
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        owner.activity.messagesImage.clearAnimation();
        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) owner.activity.messagesImage.getLayoutParams();
        // messagesVisible was flipped before the slide began, so false here means the panel just
        // closed: the icon drops to the bottom, or sits above the ad when one is visible, and
        // shows sym_action_chat_gray.
        if (!owner.activity.messagesVisible) {
            if (owner.activity.adView != null && owner.activity.adView.getVisibility() == View.VISIBLE) {
                lp.bottomMargin = owner.activity.getAdHeight();
            } else {
                lp.bottomMargin = 0;
            }
            owner.activity.messagesImage.setImageResource(R.drawable.sym_action_chat_gray);
        } else {
            // Panel just opened: the margin equals the panel height so the icon rests on top of
            // it, and any blinking flag is cleared.
            lp.bottomMargin = owner.activity.messagesLayout.getHeight();
            if (owner.activity.messagesBlinking) {
                owner.activity.messagesBlinking = false;
            }
            owner.activity.messagesImage.setImageResource(R.drawable.sym_action_chat_gray_down);
        }
        owner.activity.messagesImage.setLayoutParams(lp);
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
    }
}
