// Stand-in for the game services' client factory. A test that needs the intent requests to fail sets
// failure; nothing else does.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayGames {
    public static Exception failure = null;

    public static GamesSignInClient getGamesSignInClient(Context context) {
        return new GamesSignInClient();
    }

    public static SnapshotsClient getSnapshotsClient(Context context) {
        return new SnapshotsClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Context context) {
        return new LeaderboardsClient();
    }

    public static AchievementsClient getAchievementsClient(Context context) {
        return new AchievementsClient();
    }

    static Task<Intent> showIntent(Intent intent) {
        return failure != null ? Tasks.forException(failure) : Tasks.forResult(intent);
    }
}
