/*
 * Drives one dice roll animation. At its start it plays the rolling sound, rolls the dice and, in
 * multiplayer, broadcasts the result. At its end it either hands over to the hide animation or
 * settles the number, optionally biased towards a six, and calls handleDiceThrow.
 */
package com.cylato.ludo;

import android.view.animation.Animation;

import java.util.Random;

class DiceRollAnimationListener implements Animation.AnimationListener {
    final GameBoardView game;

    DiceRollAnimationListener(GameBoardView gameView) {
        this.game = gameView;
    }

    public void onAnimationStart(Animation animation) {
        this.game.activity.playSound(2);
        this.game.dice.roll();

        if (game.activity.isMultiplayer()) {
            // In internet games message 25 goes out once per roll; pendingReset guards it until
            // onAnimationEnd clears the flag.
            if (!this.game.pendingReset) {
                if (game.activity.isInternetGame()) {
                    this.game.pendingReset = true;
                    this.game.activity.dispatchMessage(25, null);
                }
            }
            // The payload joins the number and the player index as text, e.g. number 4 for player
            // 2 gives "42".
            this.game.activity.dispatchMessage(11, String.valueOf(this.game.dice.getNumber() + String.valueOf(this.game.currentPlayer)));
        }
    }

    public void onAnimationEnd(Animation animation) {
        // A touch during the roll skips settling the number here and starts the hide animation.
        if (this.game.diceTouched) {
            this.game.dice.startAnimation(this.game.diceHideAnimation);
            return;
        }
        this.game.dice.clearAnimation();
        this.game.activity.stopSound();
        this.game.activity.playSound(3);
        if (game.activity.isInternetGame()) {
            this.game.pendingReset = false;
        }

        Random random;

        // After several rounds without a possible move, re-roll to favour a six
        if (this.game.activity.isIncreasePutNewPieceChance()) {
            if (this.game.currentPlayer > -1 && this.game.impossibleRounds[this.game.currentPlayer] >= 6 && this.game.dice.getNumber() != 6) {
                random = new Random();
                // At 6 or more stuck rounds, nextInt(2)+5 yields 5 or 6, so a six comes half the
                // time; a 5 becomes a random 1 to 5.
                int number = random.nextInt(2) + 5;

                if (number != 6) {
                    this.game.dice.setNumber(random.nextInt(5) + 1);
                } else {
                    this.game.dice.setNumber(number);
                }
            } else if (this.game.currentPlayer > -1 && this.game.impossibleRounds[this.game.currentPlayer] >= 4 && this.game.dice.getNumber() != 6) {
                random = new Random();
                // At 4 or 5 stuck rounds, nextInt(3)+4 yields 4, 5 or 6, so a six comes one time
                // in three; otherwise 1 to 5.
                int number = random.nextInt(3) + 4;

                if (number != 6) {
                    this.game.dice.setNumber(random.nextInt(5) + 1);
                } else {
                    this.game.dice.setNumber(number);
                }
            }
        }

        this.game.handleDiceThrow();
    }

    public void onAnimationRepeat(Animation animation) {
    }
}
