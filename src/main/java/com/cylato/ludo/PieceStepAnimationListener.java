/*
 * Plays sound 1 on the board's activity each time a piece-step animation ends; start and repeat
 * events do nothing.
 */
package com.cylato.ludo;

import android.view.animation.Animation;

class PieceStepAnimationListener implements Animation.AnimationListener {
  final GameBoardView game;

  PieceStepAnimationListener(GameBoardView game) {
    this.game = game;
  }

  @Override public void onAnimationStart(Animation animation) {
  }

  @Override public void onAnimationRepeat(Animation animation) {

  }

  @Override public void onAnimationEnd(Animation animation) {
    game.activity.playSound(1);
  }
}
