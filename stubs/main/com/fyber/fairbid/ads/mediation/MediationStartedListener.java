// Stand-in for the ad network's start callbacks.
package com.fyber.fairbid.ads.mediation;

public interface MediationStartedListener {
    void onNetworkStarted(MediatedNetwork mediatedNetwork);

    void onNetworkFailedToStart(MediatedNetwork mediatedNetwork, String message);
}
