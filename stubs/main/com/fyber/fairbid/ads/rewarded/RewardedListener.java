// Stand-in for the ad network's rewarded callbacks.
package com.fyber.fairbid.ads.rewarded;

import com.fyber.fairbid.ads.ImpressionData;

public interface RewardedListener {
    void onShow(String placementId, ImpressionData impressionData);

    void onHide(String placementId);

    void onShowFailure(String placementId, ImpressionData impressionData);

    void onClick(String placementId);

    void onAvailable(String placementId);

    void onUnavailable(String placementId);

    void onRequestStart(String placementId, String requestId);

    void onCompletion(String placementId, boolean userRewarded);
}
