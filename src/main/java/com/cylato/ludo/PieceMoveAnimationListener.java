/*
 * Completes a piece's move animation by snapping the view onto its final field: a start house
 * field, a target field or a ring field. A plain ring move also animates a blocking piece back to
 * its start house. Afterwards the dice is raised above the pieces and the extra-roll check runs. A
 * pending winner is then handled through a PostAnimationRunnable.
 */
package com.cylato.ludo;

import android.view.animation.Animation;
import android.widget.RelativeLayout;

class PieceMoveAnimationListener implements Animation.AnimationListener {
  final GameBoardView game;
  final boolean animateStart;
  final PieceView piece;
  final boolean toStarPath;
  final RelativeLayout.LayoutParams layoutParams;
  final int movesCount;

  PieceMoveAnimationListener(GameBoardView game, boolean animateStart, PieceView piece, boolean toStarPath,
      RelativeLayout.LayoutParams layoutParams, int movesCount) {
    this.game = game;
    this.animateStart = animateStart;
    this.piece = piece;
    this.toStarPath = toStarPath;
    this.layoutParams = layoutParams;
    this.movesCount = movesCount;
  }

  @Override public void onAnimationEnd(Animation animation) {
    // Once the game has stopped, a late animation end leaves pieces where they are and triggers no
    // follow-up.
    if (game.gameStarted && this.piece != null) {
      this.piece.clearAnimation();

      game.activity.playSound(1);
      if (animateStart || toStarPath) {
        if (animateStart) {
          float[][] startPoints = game.getHouseStartPoints(this.piece.getPlayer());

          // Board points are field centres, so subtracting figurineRadius turns them into the
          // view's top-left margins.
          layoutParams.leftMargin =
              (int) (startPoints[this.piece.getStartHouseIndex()][0] - game.figurineRadius);
          layoutParams.topMargin =
              (int) (startPoints[this.piece.getStartHouseIndex()][1] - game.figurineRadius);

          this.piece.setLayoutParams(layoutParams);
        } else if (toStarPath) {
          // A piece that was still on the ring before this move, with shifted minus movesCount
          // below 40, plays the entry sound.
          if (this.piece.getShifted() - movesCount < 40) {
            game.activity.playSound(5);
          }

          float[][] targetPoints = game.getTargetPoints(this.piece.getPlayer());
          // Target fields are indexed by shifted minus 40; for example, shifted 42 uses the third
          // target point.
          layoutParams.leftMargin =
              (int) (targetPoints[this.piece.getShifted() - 40][0] - game.figurineRadius);
          layoutParams.topMargin =
              (int) (targetPoints[this.piece.getShifted() - 40][1] - game.figurineRadius);

          this.piece.setLayoutParams(layoutParams);
          this.piece.setShowStar(true);
          this.piece.invalidate();
        }
      } else {
        // An index of -1 marks a piece in its start house, which has no ring point, so its margins
        // stay as they are.
        if (this.piece.getActualCoordinateIndex() != -1) {
          layoutParams.leftMargin =
              (int) (game.ringPoints[this.piece.getActualCoordinateIndex()][0] - game.figurineRadius);
          layoutParams.topMargin =
              (int) (game.ringPoints[this.piece.getActualCoordinateIndex()][1] - game.figurineRadius);

          this.piece.setLayoutParams(layoutParams);
        }

        if (game.blockingFigurine != null) {
          RelativeLayout.LayoutParams blockParams =
              (RelativeLayout.LayoutParams) game.blockingFigurine.getLayoutParams();

          // The translation is the house point minus the current margins, so the animation ends
          // exactly on that piece's house field.
          float[][] blockPoints = game.getHouseStartPoints(game.blockingFigurine.getPlayer());
          Animation translateAnimation = game.createMoveAnimation(
              game.blockingFigurine,
              blockParams,
              0,
              true,
              false,
              blockPoints[game.blockingFigurine.getStartHouseIndex()][0] - game.figurineRadius
                  - blockParams.leftMargin,
              blockPoints[game.blockingFigurine.getStartHouseIndex()][1] - game.figurineRadius
                  - blockParams.topMargin);
          game.blockingFigurine.startAnimation(translateAnimation);
          // Cleared so the same piece is not sent home again when the next move finishes.
          game.blockingFigurine = null;
        }
      }

      // Keeps the dice drawn above the piece views that were just repositioned.
      game.dice.bringToFront();

      game.onExtraRoll();

      if (game.winnerPending) {
        // Posted instead of run directly, so the winner handling runs after this callback has
        // returned.
        game.handler.post(new PostAnimationRunnable(this));
      }
    }
  }

  @Override public void onAnimationStart(Animation animation) {
    if (animateStart) {
      game.activity.playSound(4);
    }
  }

  @Override public void onAnimationRepeat(Animation animation) {

  }
}
