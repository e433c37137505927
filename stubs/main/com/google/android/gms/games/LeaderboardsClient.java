// Stand-in for the game services' leaderboards: keeps the submitted scores.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    public static final Map<String, Long> scores = new HashMap<>();

    public void submitScore(String leaderboardId, long score) {
        // Overwrites with the last score given; Play Games ignores a score worse than the player's
        // best.
        scores.put(leaderboardId, score);
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return PlayGames.showIntent(new Intent("stand-in.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId));
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return PlayGames.showIntent(new Intent("stand-in.games.SHOW_ALL_LEADERBOARDS"));
    }
}
