// Stand-in for the ad network's banner options: where the banner goes and whether it adapts its size.
package com.fyber.fairbid.ads.banner;

import android.view.ViewGroup;

public class BannerOptions {
    private ViewGroup container;
    private boolean adaptive;

    public BannerOptions placeInContainer(ViewGroup container) {
        this.container = container;
        return this;
    }

    public BannerOptions setAdaptive(boolean adaptive) {
        this.adaptive = adaptive;
        return this;
    }

    public ViewGroup getContainer() {
        return container;
    }
}
