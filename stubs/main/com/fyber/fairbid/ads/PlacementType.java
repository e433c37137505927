// Stand-in for the ad network's placement types; the internal codes follow the order banner,
// interstitial, rewarded.
package com.fyber.fairbid.ads;

public enum PlacementType {
    BANNER, INTERSTITIAL, REWARDED;

    public int getInternalCode() {
        return ordinal();
    }
}
