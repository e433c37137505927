// Stand-in for the ad network's SDK entry point: no network here. configureForAppId(appId) gives a
// start configuration; start(activity) starts and reports one mediated network later on the main
// looper, as a network's answer would come. Settings.setMuted(boolean) keeps the mute.
package com.fyber;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fyber.fairbid.ads.mediation.MediatedNetwork;
import com.fyber.fairbid.ads.mediation.MediationStartedListener;

public class FairBid {
    private MediationStartedListener listener;

    public static FairBid configureForAppId(String appId) {
        return new FairBid();
    }

    /**
     * This stub logs nothing; the real SDK turns on its logging.
     */
    public FairBid enableLogs() {
        return this;
    }

    public FairBid disableAutoRequesting() {
        return this;
    }

    public FairBid withMediationStartedListener(MediationStartedListener listener) {
        this.listener = listener;
        return this;
    }

    public void start(Activity activity) {
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onNetworkStarted(new MediatedNetwork("stand-in network", "1.0")));
    }

    public static class Settings {
        public static boolean muted = false;

        public static void setMuted(boolean mute) {
            muted = mute;
        }
    }
}
