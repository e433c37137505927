// Stand-in for the ad network's SDK entry point (shrunk name as the project's code calls it): no
// network here. b(appId) gives a start builder; k(activity) starts and reports one mediated network
// later on the main looper, as a network's answer would come. a_3.a(boolean) keeps the mute.
package com.fyber;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fyber.fairbid.ads.mediation.MediatedNetwork;
import com.fyber.fairbid.ads.mediation.MediationStartedListener;

public class a_2 {
    public static Starter b(String appId) {
        return new Starter();
    }

    public static class Starter {
        private MediationStartedListener listener;

        public Starter e() {
            return this;
        }

        public Starter d() {
            return this;
        }

        public Starter m(MediationStartedListener listener) {
            this.listener = listener;
            return this;
        }

        public void k(Activity activity) {
            new Handler(Looper.getMainLooper()).post(
                    () -> listener.onNetworkStarted(new MediatedNetwork("stand-in network", "1.0")));
        }
    }

    public static class a_3 {
        public static boolean muted = false;

        public static void a(boolean mute) {
            muted = mute;
        }
    }
}
