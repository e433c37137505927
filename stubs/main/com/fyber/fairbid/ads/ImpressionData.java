// Stand-in for the ad network's impression data: what the stand-in network reports for one shown ad.
package com.fyber.fairbid.ads;

public class ImpressionData {
    private final PlacementType placementType;
    private final String placementId;

    public ImpressionData(PlacementType placementType, String placementId) {
        this.placementType = placementType;
        this.placementId = placementId;
    }

    public PlacementType getPlacementType() {
        return placementType;
    }

    public String getRenderingSdk() {
        return "stand-in";
    }

    public String getDemandSource() {
        return "stand-in network";
    }

    public String getNetworkInstanceId() {
        return placementId;
    }

    /** A nominal payout, the same for every impression of the stand-in network. */
    public double getNetPayout() {
        return 0.002;
    }

    public String getCurrency() {
        return "USD";
    }

    public String getJsonString() {
        return String.format("{\"placement_type\":\"%s\",\"network_instance_id\":\"%s\",\"net_payout\":%s,\"currency\":\"%s\"}",
                placementType, placementId, getNetPayout(), getCurrency());
    }

    @Override
    public String toString() {
        return getJsonString();
    }
}
