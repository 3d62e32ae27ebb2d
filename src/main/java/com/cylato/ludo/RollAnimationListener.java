/*
 * Drives the dice roll animation: each repeat rolls the die again, and at the end a reroll may be
 * applied on easy difficulty before the throw is handled.
 */
package com.cylato.ludo;

import android.view.animation.Animation;

import java.util.Random;

class RollAnimationListener implements Animation.AnimationListener {
  final GameBoardView game;

  RollAnimationListener(GameBoardView game) {
    this.game = game;
  }

  @Override public void onAnimationEnd(Animation animation) {
    PieceView blockingFigurineInTarget = null;
    // The -1 check comes before indexing aiPlayers.
    if (game.currentPlayer != -1 && game.aiPlayers[game.currentPlayer]) {
      blockingFigurineInTarget = game.findFigurineWithBlock();
    }

    // The six branch does not check aiPlayers, so on easy difficulty it also applies to human
    // players; a blocking figurine, found only for AI players, is enough on its own.
    if (game.currentPlayer != -1 && game.difficultyEasy && ((game.dice.getNumber() == 6
        && !game.allInTargetHouse(game.currentPlayer)
        && game.hasMovableFigurine(game.currentPlayer))
        || blockingFigurineInTarget != null)) {
      // Two of the three values reroll once, and the new roll may be a six again.
      int neglectDice = new Random().nextInt(3); //0 === Do not roll dice, otherwise, roll it again.

      if (neglectDice != 0) {
        game.dice.roll();
      }
    }

    game.dice.clearAnimation();
    game.handleDiceThrow();
  }

  @Override public void onAnimationStart(Animation animation) {

  }

  @Override public void onAnimationRepeat(Animation animation) {
    game.dice.roll();
  }
}
