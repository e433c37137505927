// Stand-in for the game services' achievements: keeps the unlocked ones.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.HashSet;
import java.util.Set;

public class AchievementsClient {
    public static final Set<String> unlocked = new HashSet<>();

    public void unlock(String achievementId) {
        // Kept in memory only, unlike Play Games, which records the unlock on its servers.
        unlocked.add(achievementId);
    }

    public Task<Intent> getAchievementsIntent() {
        return PlayGames.showIntent(new Intent("stand-in.games.SHOW_ACHIEVEMENTS"));
    }
}
