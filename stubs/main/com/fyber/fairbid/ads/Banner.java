// Stand-in for the ad network's banners: no network here. The first show puts one plain solid 320x50
// view into the options' container and reports onLoad then onShow, later on the main looper; later
// shows only make it visible again and report nothing.
package com.fyber.fairbid.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.fyber.fairbid.ads.banner.BannerListener;
import com.fyber.fairbid.ads.banner.BannerOptions;

import java.util.HashMap;
import java.util.Map;

public class Banner {
    public static BannerListener listener;
    private static final Map<String, View> ads = new HashMap<>();
    private static final Handler main = new Handler(Looper.getMainLooper());

    public static void setBannerListener(BannerListener bannerListener) {
        listener = bannerListener;
    }

    public static void show(String placementId, BannerOptions options, Activity activity) {
        View ad = ads.get(placementId);
        if (ad != null) {
            ad.setVisibility(View.VISIBLE);
            return;
        }
        ad = new View(activity);
        ad.setBackgroundColor(Color.rgb(250, 200, 40));
        ads.put(placementId, ad);
        // This stub always uses 320 by 50 pixels, adaptive or not.
        options.getContainer().addView(ad, new ViewGroup.LayoutParams(320, 50));
        main.post(() -> {
            listener.onLoad(placementId);
            listener.onShow(placementId, new ImpressionData(PlacementType.BANNER, placementId));
        });
    }

    public static void hide(String placementId) {
        View ad = ads.get(placementId);
        if (ad != null) {
            ad.setVisibility(View.INVISIBLE);
        }
    }

    public static void destroy(String placementId) {
        View ad = ads.remove(placementId);
        if (ad != null && ad.getParent() != null) {
            ((ViewGroup) ad.getParent()).removeView(ad);
        }
    }
}
