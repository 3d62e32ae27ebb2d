/*
 * When run, opens the winner dialog on the game held by the owning move listener.
 */
package com.cylato.ludo;

class PostAnimationRunnable implements Runnable {
  final PieceMoveAnimationListener owner;

  PostAnimationRunnable(PieceMoveAnimationListener owner) {
    this.owner = owner;
  }

  @Override public void run() {
    owner.game.showWinnerDialog();
  }
}
