// Stand-in for the ad network's banner error.
package com.fyber.fairbid.ads.banner;

public class BannerError {
    private final String errorMessage;

    public BannerError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
