package com.cylato.ludo;

import android.view.animation.Animation;
import android.widget.RelativeLayout;

class PieceLandAnimationListener implements Animation.AnimationListener {
    final GameView game;

    PieceLandAnimationListener(GameView gameView) {
        this.game = gameView;
    }

    public void onAnimationStart(Animation animation) {
    }

    /**
     * The dice goes back to double size, centred. Only after it lands does a pending extra roll
     * clear its flag and notify the remaining players.
     */
    public void onAnimationEnd(Animation animation) {
        this.game.dice.clearAnimation();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.game.dice.getLayoutParams();
        lp.leftMargin = (this.game.screenWidth / 2) - (game.diceSize * 1);
        lp.topMargin = (this.game.screenHeight / 2) - (game.diceSize * 1);
        lp.width = game.diceSize * 2;
        lp.height = game.diceSize * 2;
        this.game.dice.setLayoutParams(lp);
        
        if (this.game.extraRollPending)
        {
        	this.game.extraRollPending = false;
        	this.game.sendRemainingPlayers();
        }
    }

    public void onAnimationRepeat(Animation animation) {
    }
}
