package com.cylato.ludo;

import com.google.android.gms.games.c_2;

/**
 * Adds score to the value already in the result and submits the sum; when that value is missing it
 * counts as 0.
 */
class ScoreSubmitCallback implements com.google.android.gms.common.api.j<com.google.android.gms.games.d.e.a_2> {
  final MainActivity activity;
  final long score;

  ScoreSubmitCallback(MainActivity activity, long score) {
    this.activity = activity;
    this.score = score;
  }

  @Override public void a(com.google.android.gms.games.d.e.a_2 result) {
    // Status 0 is taken as success; any other status submits nothing.
    if (result != null && result.getStatus().da() == 0) {
      long p = result.ba() != null ? result.ba().fa() : 0L;
      c_2.m.a(activity.googleApiClient, "YOUR_LEADERBOARD_ID", p + score);
    }
  }
}
