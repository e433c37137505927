// Stand-in for the ad network's interstitial callbacks.
package com.fyber.fairbid.ads.interstitial;

import com.fyber.fairbid.ads.ImpressionData;

public interface InterstitialListener {
    void onShow(String placementId, ImpressionData impressionData);

    void onHide(String placementId);

    void onShowFailure(String placementId, ImpressionData impressionData);

    void onClick(String placementId);

    void onAvailable(String placementId);

    void onUnavailable(String placementId);

    void onRequestStart(String placementId, String requestId);
}
