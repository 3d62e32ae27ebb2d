// Stand-in for Play Games' Leaderboards.LoadPlayerScoreResult (obfuscated name a): the loaded
// score of the current player, with its status.
package com.google.android.gms.games.d.e;

import com.google.android.gms.common.api.Status;

public class a_2 {

    private final Status status;
    private final LeaderboardScore score;

    public a_2(Status status, LeaderboardScore score) {
        this.status = status;
        this.score = score;
    }

    public Status getStatus() {
        return status;
    }

    // getScore: null when the player holds no score on the board.
    public LeaderboardScore ba() {
        return score;
    }
}
