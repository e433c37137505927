// Stand-in for the ad network's banner callbacks.
package com.fyber.fairbid.ads.banner;

import com.fyber.fairbid.ads.ImpressionData;

public interface BannerListener {
    void onLoad(String placementId);

    void onShow(String placementId, ImpressionData impressionData);

    void onError(String placementId, BannerError bannerError);

    void onRequestStart(String placementId, String requestId);

    void onClick(String placementId);
}
