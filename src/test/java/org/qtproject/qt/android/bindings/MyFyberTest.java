/*
 * Tests the ad flows through the static entry points the Qt side calls. It checks what reached the
 * Qt side through qt() and the recorded calls. Ads start only after the consent dialog is
 * answered, so most tests begin with startAds(). Ad events are driven by calling the Banner,
 * Interstitial or Rewarded listeners directly, followed by idle() so the work they post runs.
 */
package org.qtproject.qt.android.bindings;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;

import com.fyber.FairBid;
import com.fyber.fairbid.ads.Banner;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.Interstitial;
import com.fyber.fairbid.ads.PlacementType;
import com.fyber.fairbid.ads.Rewarded;
import com.fyber.fairbid.ads.banner.BannerError;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;
import com.fyber.fairbid.user.UserInfo;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Collections;

import qtside.ShadowMyQtActivity;

public class MyFyberTest extends AppTestBase {
    private static final String BANNER = "YOUR_BANNER_PLACEMENT_ID";
    private static final String INTERSTITIAL = "YOUR_INTERSTITIAL_PLACEMENT_ID";

    /**
     * Idles first so the dialog posted to the UI thread is shown, then presses the button and
     * idles again for the work it posts. Throws if no dialog has been shown.
     */
    private static void answerConsent(int button) {
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        idle();
    }

    private static void startAds() {
        MyFyber.initAds();
        answerConsent(BUTTON_POSITIVE);
    }

    /**
     * Counts the recorded Qt calls that equal the string exactly.
     */
    private static int arrived(String call) {
        return Collections.frequency(ShadowMyQtActivity.calls, call);
    }

    @Test
    public void consentYesStartsAdsAndIsKeptUntilRevoked() {
        MyFyber.initAds();
        idle();
        assertNull(MyFyber.m_instance);
        answerConsent(BUTTON_POSITIVE);
        assertNotNull(MyFyber.m_instance);
        assertEquals(true, UserInfo.gdprConsent);

        // A new process: the recorded consent starts ads without asking.
        MyFyber.m_instance = null;
        // Both statics are reset, but the preferences still hold the yes.
        MyCMP.doInitAds_ConsentGiven = false;
        MyFyber.initAds();
        idle();
        assertNotNull(MyFyber.m_instance);
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // Revoking clears both the GDPR and the LGPD consent passed to the ad library. Asking
        // again shows a new dialog, the second one in this test.
        MyQtActivity.revokePersonalizedAdsPermission();
        assertEquals(false, UserInfo.gdprConsent);
        assertEquals(false, UserInfo.lgpdConsent);
        MyQtActivity.requestPersonalizedAdsPermission();
        idle();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void consentNoLeavesAdsOff() {
        MyFyber.initAds();
        answerConsent(BUTTON_NEGATIVE);
        assertNull(MyFyber.m_instance);
        assertFalse(MyCMP.doInitAds_ConsentGiven);
    }

    @Test
    public void bannerRequestedBeforeInitIsMadeAtInitAndAttachedOnce() {
        MyQtActivity.requestBanner();
        assertNull(MyFyber.bannerView);
        startAds();

        assertEquals(true, qt("adBannerAvailable"));
        // 50/320 is the height-to-width ratio the Qt side uses to size the banner, as
        // example/Start does.
        assertEquals(50f / 320f, qt("onlineBanner_HtoW_Ratio"));
        // The banner container is attached directly to the window's decor view.
        assertEquals(MyQtActivity.m_instance.getWindow().getDecorView(), MyFyber.bannerView.getParent());
        Banner.listener.onLoad(BANNER); // a second load must not add the container again
        idle();
        assertEquals(MyQtActivity.m_instance.getWindow().getDecorView(), MyFyber.bannerView.getParent());
    }

    @Test
    public void bannerIsScaledIntoItsRectangleHiddenAndRemoved() {
        startAds();
        MyQtActivity.requestBanner();
        idle();

        // These numbers imply a 320x50 ad. In the 160x50 rectangle it takes scale 0.5 and shows as
        // 160x25, so it fills the width (W_Scale 1) and half the height (H_Scale 0.5). The 25
        // spare pixels are split evenly: y = 400 + 12.5 = 412.5, and x stays 10.
        MyQtActivity.showBannerAd(true, 10, 400, 160, 50); // half the ad's width: scaled to 0.5
        idle();
        assertEquals(0.5f, MyFyber.bannerView.getScaleX(), 1e-6);
        assertEquals(1f, (float) qt("onlineBanner_W_Scale"), 1e-6);
        assertEquals(0.5f, (float) qt("onlineBanner_H_Scale"), 1e-6);
        assertEquals(10f, MyFyber.bannerView.getTranslationX(), 1e-6);
        assertEquals(412.5f, MyFyber.bannerView.getTranslationY(), 1e-6);

        // The scale is capped at 1, so the 320x50 ad covers half the 640 width (W_Scale 0.5) and
        // is centred: x = (640 - 320) / 2 = 160 and y = 400 + (100 - 50) / 2 = 425.
        MyQtActivity.showBannerAd(true, 0, 400, 640, 100); // twice the ad's size: not scaled up, centred
        idle();
        assertEquals(1f, MyFyber.bannerView.getScaleX(), 1e-6);
        assertEquals(0.5f, (float) qt("onlineBanner_W_Scale"), 1e-6);
        assertEquals(160f, MyFyber.bannerView.getTranslationX(), 1e-6);
        assertEquals(425f, MyFyber.bannerView.getTranslationY(), 1e-6);
        assertEquals(View.VISIBLE, MyFyber.bannerView.getVisibility());

        MyQtActivity.showBannerAd(false, 0, 400, 640, 100);
        idle();
        assertEquals(View.INVISIBLE, MyFyber.bannerView.getVisibility());

        // A load error tells the Qt side the banner is no longer available.
        Banner.listener.onError(BANNER, new BannerError("no fill"));
        idle();
        assertEquals(false, qt("adBannerAvailable"));

        // The container is kept in a local before aboutToQuit because the field gets cleared. Its
        // null parent afterwards shows it was also taken off the window.
        View container = MyFyber.bannerView;
        MyQtActivity.aboutToQuit();
        idle();
        assertNull(MyFyber.bannerView);
        assertNull(container.getParent());
    }

    @Test
    public void interstitialShowsOnlyWhenAvailableAndReloadsOnHide() {
        startAds();
        assertEquals(true, qt("adInterstitialAvailable"));

        MyQtActivity.showInterstitial();
        MyQtActivity.showInterstitial(); // already shown, not available until the next load
        // appHasFocus = false is sent at once, before any idle. Focus comes back, and a new
        // interstitial becomes available, only after the work posted on hide has run.
        assertEquals(1, arrived("appHasFocus = false"));
        idle();
        assertEquals(true, qt("appHasFocus"));
        assertEquals(true, qt("adInterstitialAvailable"));
        assertTrue(Interstitial.isAvailable(INTERSTITIAL));
    }

    @Test
    public void interstitialRetriesAfterOneTwoAndThreeMinutesThenStops() {
        startAds();
        InterstitialListener app = Interstitial.listener;
        // requests counts each new interstitial request the proxy below sees.
        int[] requests = {0};
        // The network fails every request from now on.
        Interstitial.listener = (InterstitialListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {InterstitialListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onRequestStart"))
                        requests[0]++;
                    // Every load the library reports is passed on to the app's listener as a
                    // failure, so every retry fails and schedules the next one.
                    if (method.getName().equals("onAvailable"))
                        app.onUnavailable((String) args[0]);
                    return null;
                });
        // This first load becomes a failure, which schedules the first retry.
        Interstitial.listener.onAvailable(INTERSTITIAL);

        // Retries wait 1, 2 and 3 minutes after each failure. That gives none at 59 s, one at 60
        // s, the others at 3 and 6 minutes, and none in the 30 minutes after. Availability stays
        // false throughout.
        idleFor(Duration.ofSeconds(59));
        assertEquals(0, requests[0]);
        idleFor(Duration.ofSeconds(1));
        assertEquals(1, requests[0]);
        idleFor(Duration.ofMinutes(2));
        assertEquals(2, requests[0]);
        idleFor(Duration.ofMinutes(3));
        assertEquals(3, requests[0]);
        idleFor(Duration.ofMinutes(30));
        assertEquals(3, requests[0]);
        assertEquals(false, qt("adInterstitialAvailable"));
    }

    @Test
    public void rewardedLoadsOnceAndRewardsOnlyARewardedUser() {
        startAds();
        MyQtActivity.requestRewarded();
        idle();
        assertEquals(true, qt("adRewardedAvailable"));
        // The first request told the Qt side that no rewarded ad was available while it loaded.
        // This second one, with an ad already loaded, sends nothing, so the count stays 1.
        MyQtActivity.requestRewarded(); // one is loaded: no new request
        assertEquals(1, arrived("adRewardedAvailable = false"));

        // A completion with false earns no reward, so nothing reaches the Qt side. Showing the ad
        // through the app is expected to reach the Qt side exactly once and to leave no rewarded
        // ad available.
        Rewarded.listener.onCompletion("YOUR_REWARDED_PLACEMENT_ID", false);
        idle();
        assertEquals(0, arrived("setAdRewardedCompleted"));
        MyQtActivity.showRewarded();
        idle();
        assertEquals(1, arrived("setAdRewardedCompleted"));
        assertEquals(false, qt("adRewardedAvailable"));
    }

    @Test
    public void lowVolumeMutesAds() {
        // 0.009 is expected to mute ads and 0.5 not, so the muting threshold lies between them.
        MyQtActivity.setAdVolume(0.009f);
        assertTrue(FairBid.Settings.muted);
        MyQtActivity.setAdVolume(0.5f);
        assertFalse(FairBid.Settings.muted);
    }

    @Test
    public void shownInterstitialLogsItsRevenueAndBannerClickReachesQt() {
        MyAnalytics.initAnalytics();
        startAds();
        MyQtActivity.showInterstitial();
        idle();

        // An ImpressionData built for the same placement gives the values the shown ad is expected
        // to report. The first analytics event must carry them under the ad_impression keys.
        ImpressionData shown = new ImpressionData(PlacementType.INTERSTITIAL, INTERSTITIAL);
        assertEquals("ad_impression", FirebaseAnalytics.events.get(0).first);
        Bundle event = FirebaseAnalytics.events.get(0).second;
        assertEquals("INTERSTITIAL", event.getString("ad_format"));
        assertEquals(shown.getDemandSource(), event.getString("ad_source"));
        assertEquals(shown.getNetworkInstanceId(), event.getString("ad_unit_name"));
        assertEquals(shown.getNetPayout(), event.getDouble("value"), 0);
        assertEquals(shown.getCurrency(), event.getString("currency"));

        MyQtActivity.requestBanner();
        idle();
        Banner.listener.onClick(BANNER);
        idle();
        assertEquals(1, arrived("setAdBannerClicked"));
    }
}
