// Stand-in for Play Games' leaderboards, kept in memory and shared by all clients of this process.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

import java.util.HashMap;
import java.util.Map;

public class Leaderboards {

    // leaderboard id -> player id -> score
    private final Map<String, Map<String, Long>> scores = new HashMap<>();

    public Leaderboards() {
    }

    // The new score replaces the player's score on that board.
    public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        String playerId = Games.player(client).getPlayerId();
        // Stored unconditionally, unlike Play Games, which keeps only the player's best score.
        scores.computeIfAbsent(leaderboardId, k -> new HashMap<>()).put(playerId, score);
    }

    public void loadCurrentPlayerScore(GoogleApiClient client, String leaderboardId,
            final ResultCallback<LoadPlayerScoreResult> callback) {
        String playerId = Games.player(client).getPlayerId();
        Long held;
        synchronized (this) {
            Map<String, Long> board = scores.get(leaderboardId);
            held = board != null ? board.get(playerId) : null;
        }
        // Status is always 0 (success) here, even for an unknown board.
        final LoadPlayerScoreResult result = new LoadPlayerScoreResult(new Status(0), held != null ? new LeaderboardScore(held) : null);
        Games.post(() -> callback.onResult(result));
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD")
                .putExtra("leaderboard_id", leaderboardId);
    }

    public static class LoadPlayerScoreResult {

        private final Status status;
        private final LeaderboardScore score;

        public LoadPlayerScoreResult(Status status, LeaderboardScore score) {
            this.status = status;
            this.score = score;
        }

        public Status getStatus() {
            return status;
        }

        // Null when the player holds no score on the board.
        public LeaderboardScore getScore() {
            return score;
        }
    }
}
