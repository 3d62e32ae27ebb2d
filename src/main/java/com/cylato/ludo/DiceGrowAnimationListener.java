package com.cylato.ludo;

import android.view.animation.Animation;
import android.widget.RelativeLayout;

class DiceGrowAnimationListener implements Animation.AnimationListener {
    final GameBoardView game;

    DiceGrowAnimationListener(GameBoardView gameView) {
        this.game = gameView;
    }

    public void onAnimationStart(Animation animation) {
    }

    /**
     * The dice goes back to double size, centred. Only after it lands does a pending extra roll
     * clear its flag and blink the dice, the tutorial's hint to roll.
     */
    public void onAnimationEnd(Animation animation) {
        this.game.dice.clearAnimation();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.game.dice.getLayoutParams();
        // Example: screenWidth 1080 and diceSize 100 give leftMargin 440 and width 200, so the
        // doubled dice stays centred on 540.
        lp.leftMargin = (this.game.screenWidth / 2) - (game.diceSize * 1);
        lp.topMargin = (this.game.screenHeight / 2) - (game.diceSize * 1);
        lp.width = game.diceSize * 2;
        lp.height = game.diceSize * 2;
        this.game.dice.setLayoutParams(lp);
        
        // The flag is cleared before fadeDice so a second animation end cannot blink the dice
        // again.
        if (this.game.extraRollPending)
        {
        	this.game.extraRollPending = false;
        	this.game.fadeDice();
        }
    }

    public void onAnimationRepeat(Animation animation) {
    }
}
