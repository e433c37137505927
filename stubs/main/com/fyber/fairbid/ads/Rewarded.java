// Stand-in for the ad network's rewarded placements: no network here. Every callback comes later,
// posted on the main looper. request fills the placement; show shows it once, rewards the user, then
// it is empty again.
package com.fyber.fairbid.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fyber.fairbid.ads.rewarded.RewardedListener;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class Rewarded {
    public static RewardedListener listener;
    private static final Set<String> available = new HashSet<>();
    private static final Handler main = new Handler(Looper.getMainLooper());

    public static void setRewardedListener(RewardedListener rewardedListener) {
        listener = rewardedListener;
    }

    public static void request(String placementId) {
        main.post(() -> {
            listener.onRequestStart(placementId, UUID.randomUUID().toString());
            available.add(placementId);
            listener.onAvailable(placementId);
        });
    }

    public static boolean isAvailable(String placementId) {
        return available.contains(placementId);
    }

    public static void show(String placementId, Activity activity) {
        available.remove(placementId);
        main.post(() -> {
            listener.onShow(placementId, new ImpressionData(PlacementType.REWARDED, placementId));
            listener.onCompletion(placementId, true);
            listener.onHide(placementId);
        });
    }
}
