/*
 * When the dice shrink animation ends, fixes the dice view at the screen centre at its normal
 * size.
 */
package com.cylato.ludo;

import android.view.animation.Animation;
import android.widget.RelativeLayout;

class DiceShrinkAnimationListener implements Animation.AnimationListener {
    final GameBoardView game;

    DiceShrinkAnimationListener(GameBoardView gameView) {
        this.game = gameView;
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        // The animation is cleared first so its transform no longer applies to the view.
        this.game.dice.clearAnimation();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.game.dice.getLayoutParams();
        // Centres the dice, e.g. screenWidth 1080 and diceSize 120 give leftMargin 540 - 60 = 480.
        lp.leftMargin = (this.game.screenWidth / 2) - (game.diceSize / 2);
        lp.topMargin = (this.game.screenHeight / 2) - (game.diceSize / 2);
        lp.width = this.game.diceSize;
        lp.height = this.game.diceSize;
        this.game.dice.setLayoutParams(lp);
    }

    public void onAnimationRepeat(Animation animation) {
    }
}
