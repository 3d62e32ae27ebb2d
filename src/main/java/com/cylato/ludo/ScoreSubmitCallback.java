/*
 * Once the player's current leaderboard score loads, adds this score to it and submits the sum.
 */
package com.cylato.ludo;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.Leaderboards;

class ScoreSubmitCallback implements ResultCallback<Leaderboards.LoadPlayerScoreResult> {
  final MainActivity activity;
  final long score;

  ScoreSubmitCallback(MainActivity activity, long score) {
    this.activity = activity;
    this.score = score;
  }

  @Override public void onResult(Leaderboards.LoadPlayerScoreResult result) {
    // Status code 0 is success; on a null result or any other status, nothing is submitted.
    if (result != null && result.getStatus().getStatusCode() == 0) {
      // A missing stored score counts as 0. For example, a held 1200 plus 50 submits 1250.
      long heldScore = result.getScore() != null ? result.getScore().getRawScore() : 0L;
      Games.Leaderboards.submitScore(activity.googleApiClient, "YOUR_LEADERBOARD_ID", heldScore + score);
    }
  }
}
