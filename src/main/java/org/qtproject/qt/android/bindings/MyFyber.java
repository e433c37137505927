/*
 * Starts an ad mediation SDK once consent allows it, and manages three ad placements for the Qt
 * host activity: a banner embedded in the window, an interstitial and a rewarded ad. All state is
 * static and shared. initAds creates the single instance, and its constructor sets consent, mute
 * and logging, starts the SDK, requests an interstitial and, when the activity asked for one,
 * builds the banner. showFyberBannerAd records the requested rectangle and visibility, and
 * positionFyberBannerAd then scales and translates the container on the UI thread to fit that
 * rectangle. SDK callbacks update the received flags, report them through updateQtAdStatus with
 * code 1, 2 or 3 for banner, interstitial and rewarded, and pass impressions to adRevenuePaid for
 * analytics.
 */
package org.qtproject.qt.android.bindings;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.fyber.FairBid;
import com.fyber.fairbid.ads.Banner;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.Interstitial;
import com.fyber.fairbid.ads.Rewarded;
import com.fyber.fairbid.ads.banner.BannerError;
import com.fyber.fairbid.ads.banner.BannerListener;
import com.fyber.fairbid.ads.banner.BannerOptions;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;
import com.fyber.fairbid.ads.mediation.MediatedNetwork;
import com.fyber.fairbid.ads.mediation.MediationStartedListener;
import com.fyber.fairbid.ads.rewarded.RewardedListener;
import com.fyber.fairbid.user.UserInfo;

/**
 * Apart from the constructor and adRevenuePaid, every member is static, so banner, interstitial
 * and rewarded state is shared process-wide and the instance mainly exists to run the startup
 * sequence.
 */
public class MyFyber {
    /**
     * Assigned only in initAds after the constructor returns, so it is still null while the
     * constructor runs; the impression callbacks call adRevenuePaid through it.
     */
    public static MyFyber m_instance = null;

    /**
     * Set as the last step of the constructor; requestFyberBanner will not build a banner until it
     * is true.
     */
    public static boolean wasFyberInitialized = false;

    /**
     * Each flag is cleared when its ad is requested or fails, and set when the SDK reports the ad
     * ready; every change is followed by updateQtAdStatus so the Qt side can read the current
     * value.
     */
    public static boolean wasFyberInterstitialReceived;
    public static boolean wasFyberRewardedReceived;
    public static boolean wasFyberBannerReceived;
    /**
     * Rendering SDK reported by the latest banner impression; empty until the first banner onShow.
     */
    public static String bannerRenderingSdk = "";
    /**
     * Container the SDK renders the banner into; created in createAdBanner and nulled in
     * aboutToQuit, and every positioning path checks it for null first.
     */
    public static FrameLayout bannerView;

    /**
     * Requested banner rectangle, overwritten by each showFyberBannerAd call; the defaults are a
     * 320 by 50 size with an offset of minus that size.
     */
    private static float bannerWidth = 320;
    private static float bannerHeight = 50;
    private static float bannerX = -320;
    private static float bannerY = -50;
    /**
     * Stops the container from being added to the root view more than once; set on the first
     * successful load.
     */
    private static boolean wasAdBannerAddedToLayout = false;
    /**
     * Last visibility requested through showFyberBannerAd; onLoad replays it with the stored
     * rectangle.
     */
    private static boolean doShowBannerAd = false;
    /**
     * Root decor view of the window, captured in createAdBanner; the container is added to it on
     * load and removed from it at quit.
     */
    private static ViewGroup viewGroup;
    public static Display display;
    public static DisplayMetrics outMetrics;
    /**
     * Target ad size derived from the screen in setUpMetrics, recomputed on every isPortrait call.
     */
    public static int finalAdWidth = 320;
    public static int finalAdHeight = 50;

    /**
     * True when the long screen side is more than 16/9 of the short one; see setUpMetrics.
     */
    public static boolean isDeviceWithRoundedCorners = false;
    /**
     * Last volume passed to setFyberAdVolume; below 0.01 the SDK is muted.
     */
    public static float myVolume = 0.5f;

    /**
     * Consecutive failure counters. Only the interstitial counter drives retries, and each counter
     * returns to zero when its ad becomes available.
     */
    private static int mBannerViewRetries = 0;
    private static int mInterstitialAdRetries = 0;
    private static int mRewardedAdRetries = 0;

    //Don't retry more than allowedRetries times
    private static int allowedRetries = 3;

    /**
     * Creates the single instance once consent rules allow it. When consent checking is on and
     * consent is missing, getConsent runs first, and the second test is evaluated after it, so if
     * getConsent sets doInitAds_ConsentGiven during the call, the SDK starts in the same call;
     * otherwise a later initAds call is needed. Calls made after the instance exists do nothing.
     */
    public static void initAds()
    {
        if (MyConstants.DO_CHECK_FOR_CONSENT && !MyCMP.doInitAds_ConsentGiven)
            MyCMP.getConsent();
        if(!MyConstants.DO_CHECK_FOR_CONSENT || MyCMP.doInitAds_ConsentGiven)
        {
            if(m_instance == null)
                m_instance = new MyFyber();
        }
    }

    private static InterstitialListener fyberInterstitialListener;
    private static RewardedListener fyberRewardedAdListener;

    /**
     * Runs the whole startup. Consent and mute are applied before start, so the SDK begins with
     * them. Automatic requesting is disabled, so every ad load in this class comes from an
     * explicit request call. The initialized flag is raised only after the interstitial request
     * and the optional banner creation have been issued.
     */
    public MyFyber() {
        setUpMetrics();
        setConsent(true);
        // Only logs each mediated network's start result; a failed network does not stop startup.
        MediationStartedListener networkListener = new MediationStartedListener() {
            @Override
            public void onNetworkStarted(MediatedNetwork mediatedNetwork) {
                Log.d("WordTangle: Android", String.format("onNetworkStarted (%s,%s)",  mediatedNetwork.getName(), mediatedNetwork.getVersion()));
            }

            @Override
            public void onNetworkFailedToStart(MediatedNetwork mediatedNetwork, String s) {
                Log.d("WordTangle: Android", String.format("onNetworkFailedToStart (%s,%s,%s)",  mediatedNetwork.getName(), mediatedNetwork.getVersion(), s));
            }
        };

        // Mute ads when the app volume is (almost) zero
        FairBid.Settings.setMuted(myVolume < 0.01f);

        FairBid.configureForAppId("YOUR_FYBER_APP_ID").enableLogs().disableAutoRequesting().withMediationStartedListener(networkListener).start(MyQtActivity.m_instance);
        createInterstitial();

        if (MyQtActivity.wasBannerRequested)
            createAdBanner();

        wasFyberInitialized = true;
    }

    /**
     * Re-reads the default display metrics and derives the target ad size from the shorter side.
     * Example: a 1080 by 2340 phone has ratio 2.17, above 1.78, so the rounded-corner flag is
     * true; width = max(320, 1080) = 1080 and height = max(50, 1080 × 0.15625) = 168. A 1600 by
     * 2560 tablet has ratio 1.6, width 1600 and height 1600 × 0.125 = 200. The max calls keep the
     * size at least 320 by 50.
     */
    public static void setUpMetrics()
    {
        display = MyQtActivity.m_instance.getWindowManager().getDefaultDisplay();
        outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);
        int min = Math.min(outMetrics.widthPixels, outMetrics.heightPixels);
        isDeviceWithRoundedCorners = Math.max(outMetrics.widthPixels, outMetrics.heightPixels) * 1.0f / Math.min(outMetrics.widthPixels, outMetrics.heightPixels) > (16.0f / 9.0f);
        finalAdWidth = Math.max(320, min);
        finalAdHeight = Math.max(50, (int) (finalAdWidth * 1.0f * (MyQtActivity.isTablet() ? 0.125f : 0.15625f)));
    }

    public static void onStop()
    {

    }

    public static void onPause()
    {

    }

    public static void onResume()
    {

    }

    /**
     * Hides the container, detaches it from the root if it is attached, destroys the banner
     * placement and nulls the field. After that, positioning calls do nothing and
     * requestFyberBanner may build a fresh banner. Interstitial and rewarded placements are left
     * untouched.
     */
    public static void aboutToQuit()
    {
        // Here we are in the context of the game thread, on the way to quit,
        // so let's call UI method in the context of the UI thread
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            public void run() {

                if (bannerView != null) {
                    bannerView.setVisibility(View.INVISIBLE);
                    bannerView.invalidate();
                    if (viewGroup != null) {
                        if (viewGroup.indexOfChild(bannerView) >= 0) {
                            viewGroup.removeView(bannerView);
                            viewGroup.invalidate();
                        }
                    }
                    Banner.destroy("YOUR_BANNER_PLACEMENT_ID");
                    bannerView = null;
                    Log.d("WordTangle: Android", "MyFyber.bannerView.destroy() - DONE ");
                }
            }
        });
    }

    /**
     * Compares height with width after refreshing the metrics, so each call also recomputes
     * finalAdWidth, finalAdHeight and the rounded-corner flag.
     */
    public static boolean isPortrait()
    {
        setUpMetrics();

        if (MyQtActivity.isTablet())
            return (outMetrics.heightPixels > outMetrics.widthPixels);
        else
            return outMetrics.heightPixels > outMetrics.widthPixels;
    }

    /**
     * On the UI thread, builds the container, shows the placement into it, registers the banner
     * listener, hooks layout changes and calls loadAdBanner. The container joins the view tree
     * only when the first ad loads, in onLoad.
     */
    public static void createAdBanner() {
        // Create the banner view and set the ad unit ID.
        // We need to run creation from UI thread, as it will eventually generate events in user thread context
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            public void run() {

                bannerView = new FrameLayout(MyQtActivity.m_instance);
                // With clipping off, the ad content can draw outside the container bounds once it
                // is scaled and translated.
                bannerView.setClipChildren(false);
                bannerView.setClipToPadding(false);
                bannerView.setPaddingRelative(0,0,0,0);
                // Keeps the ad views from taking focus.
                bannerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                // Portrait tablets get a fixed size scaled by density. With density 2.0 the factor
                // is max(1.1, 2.0 / 1.75 = 1.14) = 1.14, giving 365 by 57 for the default 320 by
                // 50. With density 1.5 the floor of 1.1 applies, giving 352 by 55. Every other
                // case wraps its content.
                if (isPortrait() && MyQtActivity.isTablet())
                {
                    // Tablet - portrait
                    bannerView.setLayoutParams(new ViewGroup.LayoutParams((int) (bannerWidth * Math.max(1.1f, outMetrics.density/1.75f)), (int) (bannerHeight * Math.max(1.1f, outMetrics.density/1.75f))));
                }
                else
                    bannerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                // Adaptive sizing is asked for only on portrait tablets, matching the fixed layout
                // chosen above.
                Banner.show("YOUR_BANNER_PLACEMENT_ID", new BannerOptions().placeInContainer(bannerView).setAdaptive((isPortrait() && MyQtActivity.isTablet())), MyQtActivity.m_instance);
                BannerListener bannerListener = new BannerListener() {
                    @Override
                    public void onLoad(String placementId) {
                        // Posted to the UI thread because this work attaches the container to the
                        // view tree and repositions it.
                        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                            public void run() {
                                // Height-to-width ratio published to the app, e.g. 168 / 1080 =
                                // 0.156 for the phone example in setUpMetrics.
                                float finalAspectRatio = (finalAdHeight * 1.0f) / (finalAdWidth * 1.0f);
                                MyQtActivity.setAppProperty_Float("onlineBanner_HtoW_Ratio", finalAspectRatio);
                                Log.d("WordTangle: Android", String.format("Screen Size { Width: %d, Height: %d, Density: %f} AdSize { finalAdWidth: %d, finalAdHeight: %d, H/W:%f}", outMetrics.widthPixels, outMetrics.heightPixels, outMetrics.density, finalAdWidth, finalAdHeight, finalAspectRatio));
                                Log.d("WordTangle: Android", "onAdLoaded -> Fyber Banner");
                                mBannerViewRetries = 0;
                                wasFyberBannerReceived = true;
                                MyQtActivity.updateQtAdStatus(1);

                                // The first load appends the container as the last child of the
                                // root, and only when the root was captured below.
                                if (!wasAdBannerAddedToLayout && viewGroup != null) {
                                    viewGroup.addView(bannerView, -1);
                                    wasAdBannerAddedToLayout = true;
                                }
                                // Replays the last stored visibility and rectangle, so a show
                                // request made before the ad loaded takes effect now.
                                showFyberBannerAd(doShowBannerAd, bannerX, bannerY, bannerWidth, bannerHeight);
                            }
                        });
                    }

                    @Override
                    public void onShow(String s, ImpressionData impressionData) {
                        // Once an impression is shown the content has a real size, so the
                        // container is repositioned and the impression is reported for revenue.
                        bannerRenderingSdk = impressionData.getRenderingSdk();
                        Log.d("WordTangle: Android", "onAdDisplayed -> Fyber Banner " + impressionData.getRenderingSdk());
                        positionFyberBannerAd();
                        m_instance.adRevenuePaid(impressionData);
                    }

                    @Override
                    public void onError(String s, BannerError bannerError) {
                        // An error only clears the flag and reports status; no retry is scheduled
                        // for the banner.
                        wasFyberBannerReceived = false;
                        MyQtActivity.updateQtAdStatus(1);
                        Log.d("WordTangle: Android", String.format("onAdDisplayFailed (%s) -> Fyber  Banner", bannerError.getErrorMessage()));
                    }

                    @Override
                    public void onRequestStart(String s, String s1) {
                        Log.d("WordTangle: Android", String.format("onRequestStart (%s,%s)-> Fyber Banner", s, s1));
                    }

                    @Override
                    public void onClick(String s) {
                        Log.d("WordTangle: Android", "onAdClicked -> Fyber Banner");
                        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                            public void run() {
                                MyQtActivity.setAdBannerClicked();
                            }
                        });
                    }
                };

                Banner.setBannerListener(bannerListener);

                // viewGroup and the layout hook are set only when the window root is a ViewGroup;
                // onLoad needs viewGroup to attach the container.
                View rootView = MyQtActivity.m_instance.getWindow().getDecorView().getRootView();
                if (rootView instanceof ViewGroup) {
                    viewGroup = (ViewGroup) rootView;

                    // Repositions after every global layout pass, so the scale follows the ad's
                    // measured size as it changes.
                    bannerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (bannerView != null) {
                                Log.d("WordTangle: Android", "-- Fyber -- BANNER SIZE ----- Height: " + finalAdHeight + " Width:" + finalAdWidth);
                                positionFyberBannerAd();
                            }
                        }
                    });
                }

                // Only resets the banner flag and reports status; the ad itself comes from the
                // Banner.show call above.
                loadAdBanner();
            }
        });
    }

    /**
     * Fits the container into the rectangle stored by showFyberBannerAd, on the UI thread. The
     * size used is the container's, or its first child's when the container has no size yet. The
     * scale is the largest factor up to 1 that keeps that size within min(bannerWidth,
     * finalAdWidth) by bannerHeight. The covered fraction of the rectangle is published as
     * onlineBanner_W_Scale and onlineBanner_H_Scale, and the content is centred in the rectangle.
     */
    private static void positionFyberBannerAd() {
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            public void run() {
                if (bannerView != null) {
                    if (doShowBannerAd) {

                        // The layout size is reset on every pass, so a rotation switches between
                        // the fixed portrait-tablet size and wrapped content.
                        if (isPortrait() && MyQtActivity.isTablet()) {
                            // Tablet - portrait
                            bannerView.getLayoutParams().width = (int) (bannerWidth * Math.max(1.1f, outMetrics.density/1.75f));
                            bannerView.getLayoutParams().height = (int) (bannerHeight * Math.max(1.1f, outMetrics.density/1.75f));
                        } else {
                            // Phone, or tablet in landscape
                            bannerView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                            bannerView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        }

                        // Size of the first child, used when the container has not been measured;
                        // any exception, such as a missing child, leaves both at zero.
                        int bW_1 = 0;
                        int bH_1 = 0;
                        try {
                            bW_1 = bannerView.getChildAt(0).getWidth();
                            bH_1 = bannerView.getChildAt(0).getHeight();
                        } catch (Exception e) {
                            Log.d("WordTangle: Android", "positionFyberBannerAd-Exception(bW_1)");
                            bW_1 = 0;
                            bH_1 = 0;
                        }

                        int bW_4 = 0;
                        int bW_5 = 0;
                        // In landscape, reads the widths of the views four and five levels below
                        // the first child. A missing level or a non-ViewGroup on the way throws,
                        // and both widths fall back to zero, which rules out the wide-ad branch
                        // below.
                        if (!MyFyber.isPortrait()) {
                            try {
                                bW_5 = ((ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) bannerView.getChildAt(0)).getChildAt(0)).getChildAt(0)).getChildAt(0)).getChildAt(0).getWidth();
                                bW_4 = ((ViewGroup) ((ViewGroup) ((ViewGroup) bannerView.getChildAt(0)).getChildAt(0)).getChildAt(0)).getChildAt(0).getWidth();
                                Log.d("WordTangle: Android", "getWidth - 5 " + bW_5);
                                Log.d("WordTangle: Android", "getWidth - 4 " + bW_4);
                            } catch (Exception e) {
                                Log.d("WordTangle: Android", "positionFyberBannerAd-Exception(bW_4,bW_5)");
                                bW_5 = 0;
                                bW_4 = 0;
                            }
                        }

                        // Stays 1, meaning no scaling, when neither the container nor its first
                        // child has a size yet.
                        float myScale = 1.0f;

                        // Example: a 320 by 50 rectangle, finalAdWidth 1080 and a 500 by 100
                        // container give min(1, min(320 / 500 = 0.64, 50 / 100 = 0.5)) = 0.5. The
                        // outer min with 1 means the banner is shrunk to fit but never enlarged.
                        if (bannerView.getWidth() > 0 && bannerView.getHeight() > 0) {
                            if (MyFyber.isPortrait()) {
                                myScale = Math.min(1.0f, Math.min(Math.min(bannerWidth, finalAdWidth) / bannerView.getWidth(), bannerHeight / bannerView.getHeight()));
                            } else {
                                myScale = Math.min(1.0f, Math.min(Math.min(bannerWidth, finalAdWidth) / bannerView.getWidth(), bannerHeight / bannerView.getHeight()));
                            }
                        } else if (bW_1 > 0 && bH_1 > 0) {
                            if (MyFyber.isPortrait()) {
                                myScale = Math.min(1.0f, Math.min(Math.min(bannerWidth, finalAdWidth) / bW_1, bannerHeight / bH_1));
                            } else {
                                myScale = Math.min(1.0f, Math.min(Math.min(bannerWidth, finalAdWidth) / bW_1, bannerHeight / bH_1));
                            }
                        }

                        Log.d("WordTangle: Android", "bannerView.getWidth():" + bannerView.getWidth() + " bannerView.getHeight():" + bannerView.getHeight() + " bannerView.getScaleX():" + bannerView.getScaleX() + " bannerView.getScaleY():" + bannerView.getScaleY());
                        Log.d("WordTangle: Android", "MyFyber.bannerWidth:" + bannerWidth + " MyFyber.bannerHeight:" + MyFyber.bannerHeight + " MyFyber.finalAdHeight:" + finalAdHeight + " MyFyber.finalAdWidth:" + finalAdWidth);

                        // With the pivot at the top-left corner, scaling shrinks toward it, so the
                        // translations set below are the top-left position of the scaled banner.
                        bannerView.setPivotX(0);
                        bannerView.setPivotY(0);

                        // Each axis falls back to the first child's size on its own when the
                        // container's size on that axis is zero.
                        float theBannerWidth = bannerView.getWidth() > 0 ? bannerView.getWidth() : bW_1;
                        float theBannerHeight = bannerView.getHeight() > 0 ? bannerView.getHeight() : bH_1;

                        // Landscape with a very wide inner ad: scale and center on the inner ad width
                        if ((!MyFyber.isPortrait()) && bW_4 > 0 && bW_5 > 0 && bW_5 < bW_4 && ((bW_1 * 1.0f) / (bH_1 * 1.0f)) > 9.2f) {
                            if (MyFyber.isPortrait()) {
                                myScale = Math.min(1.0f, Math.min(Math.min(bannerWidth, finalAdWidth) / bW_5, bannerHeight / theBannerHeight));
                                float simulatedWidth = (myScale * 1.0f * bW_5) / bannerWidth;
                                MyQtActivity.setAppProperty_Float("onlineBanner_W_Scale", simulatedWidth);
                                float simulatedHeight = (myScale * 1.0f * theBannerHeight) / bannerHeight;
                                MyQtActivity.setAppProperty_Float("onlineBanner_H_Scale", simulatedHeight);

                                bannerView.setScaleX(myScale);
                                bannerView.setScaleY(myScale);

                                float wX = MyFyber.bannerX + (bannerWidth * (1.0f - simulatedWidth)) / 2.0f - ((bW_4 - bW_5) * myScale) / 2.0f;
                                float hY = MyFyber.bannerY + (Math.max(0.0f, (bannerHeight - (theBannerHeight * myScale)) / 2.0f));
                                bannerView.setTranslationX(wX);
                                bannerView.setTranslationY(hY);
                            } else {
                                myScale = Math.min(1.0f, Math.min(Math.min(bannerWidth, finalAdWidth) / bW_5, bannerHeight / theBannerHeight));
                                float simulatedWidth = (myScale * 1.0f * bW_5) / bannerWidth;
                                MyQtActivity.setAppProperty_Float("onlineBanner_W_Scale", simulatedWidth);
                                float simulatedHeight = (myScale * 1.0f * theBannerHeight) / bannerHeight;
                                MyQtActivity.setAppProperty_Float("onlineBanner_H_Scale", simulatedHeight);

                                bannerView.setScaleX(myScale);
                                bannerView.setScaleY(myScale);

                                float wX = MyFyber.bannerX + (bannerWidth * (1.0f - simulatedWidth)) / 2.0f - ((bW_4 - bW_5) * myScale) / 2.0f;
                                float hY = MyFyber.bannerY + Math.max(0.0f, (bannerHeight - (theBannerHeight * myScale)) / 2.0f);
                                bannerView.setTranslationX(wX);
                                bannerView.setTranslationY(hY);
                            }
                        }
                        else
                        {
                            // The W and H scales are the fraction of the rectangle the scaled
                            // banner covers, and each offset centres it, never going below zero.
                            // Continuing the 500 by 100 example at scale 0.5: the banner becomes
                            // 250 by 50, W scale = 250 / 320 = 0.78, H scale = 1, x = bannerX +
                            // (320 − 250) / 2 = bannerX + 35, y = bannerY.
                            float simulatedWidth = (myScale * 1.0f * theBannerWidth) / bannerWidth;
                            MyQtActivity.setAppProperty_Float("onlineBanner_W_Scale", simulatedWidth);
                            float simulatedHeight = (myScale * 1.0f * theBannerHeight) / bannerHeight;
                            MyQtActivity.setAppProperty_Float("onlineBanner_H_Scale", simulatedHeight);

                            bannerView.setScaleX(myScale);
                            bannerView.setScaleY(myScale);

                            bannerView.setTranslationX(MyFyber.bannerX + Math.max(0.0f, (bannerWidth - (theBannerWidth * myScale)) / 2.0f));
                            bannerView.setTranslationY(MyFyber.bannerY + Math.max(0.0f, (bannerHeight - (theBannerHeight * myScale)) / 2.0f));
                        }

                        Log.d("WordTangle: Android", "myScale:" + myScale + " bW_1:" + bW_1 + " bH_1:" + bH_1 + " bW_4:" + bW_4 + " bW_5:" + bW_5);

                        // After positioning, the container is made visible and the placement is
                        // shown into it again, with the same adaptive rule as in createAdBanner.
                        bannerView.setVisibility(View.VISIBLE);
                        bannerView.invalidate();
                        Banner.show("YOUR_BANNER_PLACEMENT_ID", new BannerOptions().placeInContainer(bannerView).setAdaptive((isPortrait() && MyQtActivity.isTablet())), MyQtActivity.m_instance);
                    }
                    else
                    {
                        // Acts only when the container is not already invisible, so repeated hide
                        // requests do not call Banner.hide again.
                        if (bannerView.getVisibility() != View.INVISIBLE) {
                            Banner.hide("YOUR_BANNER_PLACEMENT_ID");
                            bannerView.setVisibility(View.INVISIBLE);
                            Log.d("WordTangle: Android", "Banner.hide -> Fyber Banner");
                        }
                    }
                }
            }
        });
    }

    /**
     * Stores the requested visibility and rectangle, then repositions. A call made while no
     * container exists stores nothing, and its values are lost. Showing is posted to the UI
     * thread, where the container is brought to the front before positioning. Hiding calls
     * positionFyberBannerAd directly, and that method posts its own work to the UI thread.
     */
    public static void showFyberBannerAd(boolean yesOrNo, float x, float y, float w, float h)
    {
        Log.d("WordTangle: Android", "Fyber - Positioning Ad( " + x + "," + y +") - (" + w + "," + h + ") (wasFyberBannerReceived:" + wasFyberBannerReceived + ")");
        if (bannerView != null)
        {
            doShowBannerAd = yesOrNo;
            bannerX = x;
            bannerY = y;
            bannerWidth = w;
            bannerHeight = h;
            if(doShowBannerAd) {
                // We need to run re-positioning from UI thread, as it will eventually generate events in user thread context
                MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                    public void run() {
                         if (bannerView != null) {
                             // An attached banner is raised above views added after it.
                             if (viewGroup != null && viewGroup.indexOfChild(bannerView) >= 0)
                                 viewGroup.bringChildToFront(bannerView);
                             positionFyberBannerAd();
                        }
                    }
                });
            }
            else
                positionFyberBannerAd();
        }
    }

    /**
     * Stores the volume and mutes the SDK below 0.01. Any failure from the SDK is logged and
     * ignored, and the stored volume still changes.
     */
    public static void setFyberAdVolume(float volume) {
        MyFyber.myVolume = volume;
        boolean shouldMute = (MyFyber.myVolume < 0.01f);
        try
        {
            FairBid.Settings.setMuted(shouldMute);
            Log.d("WordTangle: Android", "Fyber-> setAppVolume: " + MyFyber.myVolume);
        }
        catch (Throwable t)
        {
            Log.d("WordTangle: Android", "Fyber-> Failed to setFyberAdVolume ",t);
        }
    }

    /**
     * Applies the same choice to both GDPR and LGPD consent. Every throwable is swallowed, so
     * callers never see a failure.
     */
    public static void setConsent(boolean userHasGivenConsent) {
        try
        {
            if(userHasGivenConsent)
            {
                UserInfo.setGdprConsent(true, MyQtActivity.m_instance);
                UserInfo.setLgpdConsent(true, MyQtActivity.m_instance);
            }
            else
            {
                UserInfo.setGdprConsent(false, MyQtActivity.m_instance);
                UserInfo.setLgpdConsent(false, MyQtActivity.m_instance);
            }
        }
        catch (Throwable e)
        {
        }
    }

    public static void requestPersonalizedAdsPermission() {
        setConsent(true);
    }

    public static void revokePersonalizedAdsPermission() {
        setConsent(false);
    }

    /**
     * Installs the interstitial listener and requests an ad at once. A hidden or failed show
     * restores app focus and requests the next ad right away, while an unavailable result
     * schedules a delayed retry. Calling this again replaces the listener and issues another
     * request.
     */
    public static void createInterstitial()
    {
        fyberInterstitialListener = new InterstitialListener() {
            @Override
            public void onShow(String placementId, ImpressionData impressionData) {
                Log.d("WordTangle: Android", "onShow -> Fyber  Interstitial");
                m_instance.adRevenuePaid(impressionData);
            }

            @Override
            public void onHide(String placementId) {
                Log.d("WordTangle: Android", "onHide -> Fyber  Interstitial");
                // Restores the focus flag that showFyberInterstitial cleared before showing.
                MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                    public void run() {
                        MyQtActivity.setAppProperty_Bool("appHasFocus", true);
                    }
                });
                loadInterstitial();
            }

            @Override
            public void onShowFailure(String placementId, ImpressionData impressionData) {
                Log.d("WordTangle: Android", String.format("onShowFailure (%s) -> Fyber  Interstitial", impressionData.getJsonString()));
                MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                    public void run() {
                        MyQtActivity.setAppProperty_Bool("appHasFocus", true);
                    }
                });
                loadInterstitial();
            }

            @Override
            public void onClick(String placementId) {
                Log.d("WordTangle: Android", "onAdClicked -> Fyber  Interstitial");
            }

            @Override
            public void onAvailable(String placementId) {
                Log.d("WordTangle: Android", "onAvailable -> Fyber Interstitial");
                mInterstitialAdRetries = 0;
                wasFyberInterstitialReceived = true;
                MyQtActivity.updateQtAdStatus(2);
            }

            @Override
            public void onUnavailable(String placementId) {
                Log.d("WordTangle: Android", String.format("onUnavailable -> Fyber  Interstitial"));

                wasFyberInterstitialReceived = false;
                MyQtActivity.updateQtAdStatus(2);

                // The counter is raised before the check, so three failures in a row schedule
                // retries after 60, 120 and 180 seconds. The fourth failure schedules nothing
                // until onAvailable resets the counter.
                mInterstitialAdRetries = mInterstitialAdRetries + 1;
                if (mInterstitialAdRetries > allowedRetries)
                    return;

                // Retry after a delay that grows by one minute per failed attempt
                new CountDownTimer(60000 * mInterstitialAdRetries, 60000 * mInterstitialAdRetries - 5000) {
                    // The tick interval is five seconds shorter than the total, e.g. 55 s of a 60
                    // s wait, and onTick is empty, so only onFinish, which requests again, has any
                    // effect.
                    public void onTick(long millisUntilFinished) {}
                    public void onFinish() {
                        loadInterstitial();
                    }
                }.start();
            }

            @Override
            public void onRequestStart(String placementId, String requestId) {
                Log.d("WordTangle: Android", String.format("onRequestStart (%s,%s)-> Fyber  Interstitial", placementId, requestId));
            }
        };

        Interstitial.setInterstitialListener(fyberInterstitialListener);
        loadInterstitial();
    }

    /**
     * The flag is cleared and reported together with the request, so the Qt side sees not-ready
     * until onAvailable fires.
     */
    public static void loadInterstitial() {
        wasFyberInterstitialReceived = false;
        Interstitial.request("YOUR_INTERSTITIAL_PLACEMENT_ID");
        MyQtActivity.updateQtAdStatus(2);
    }

    /**
     * Unlike the interstitial, a hidden, failed or unavailable rewarded ad does not trigger
     * another request; the next load comes only from requestFyberRewarded.
     */
    public static void createRewarded()
    {
        Log.d("WordTangle: Android", "createRewarded -> Fyber Rewarded");

        fyberRewardedAdListener = new RewardedListener() {
            @Override
            public void onShow(String placementId, ImpressionData impressionData) {
                Log.d("WordTangle: Android", "onShow -> Fyber Rewarded");
                m_instance.adRevenuePaid(impressionData);
            }

            @Override
            public void onHide(String placementId) {
                MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                    public void run() {
                        Log.d("WordTangle: Android", "onAdHidden -> Fyber Rewarded");
                        MyQtActivity.setAppProperty_Bool("appHasFocus", true);
                        wasFyberRewardedReceived = false;
                        MyQtActivity.updateQtAdStatus(3);
                    }
                });
            }

            @Override
            public void onShowFailure(String placementId, ImpressionData impressionData) {
                Log.d("WordTangle: Android", String.format("onShowFailure (%s) -> Fyber  Rewarded",impressionData.toString()));
                wasFyberRewardedReceived = false;
                MyQtActivity.updateQtAdStatus(3);
            }

            @Override
            public void onClick(String placementId) {
                // A click clears appHasFocus; onHide sets it back.
                MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                    public void run() {
                        Log.d("WordTangle: Android", "onAdClicked -> Fyber Rewarded");
                        MyQtActivity.setAppProperty_Bool("appHasFocus", false);
                    }
                });
            }

            @Override
            public void onAvailable(String placementId) {
                Log.d("WordTangle: Android", "onAvailable -> Fyber Rewarded");
                mRewardedAdRetries = 0;
                wasFyberRewardedReceived = true;
                MyQtActivity.updateQtAdStatus(3);
            }

            @Override
            public void onUnavailable(String placementId) {
                Log.d("WordTangle: Android", String.format("onUnavailable -> Fyber  Rewarded"));
                wasFyberRewardedReceived = false;
                MyQtActivity.updateQtAdStatus(3);
            }

            @Override
            public void onRequestStart(String placementId, String requestId) {
                Log.d("WordTangle: Android", String.format("onRequestStart (%s,%s)-> Fyber Rewarded", placementId, requestId));
            }

            @Override
            public void onCompletion(String placementId, boolean userRewarded) {
                // The reward is granted on the UI thread only when the SDK reports userRewarded as
                // true; otherwise the completion is only logged.
                MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                    public void run() {
                        Log.d("WordTangle: Android", String.format("onCompletion (%s) -> Fyber  Rewarded", userRewarded));
                        if (userRewarded)
                            MyQtActivity.setAdRewardedCompleted();
                    }
                });
            }
        };

        Rewarded.setRewardedListener(fyberRewardedAdListener);
        loadRewarded();
    }

    /**
     * Leaves the flag false and reported until onAvailable sets it.
     */
    public static void loadRewarded() {
        Rewarded.request("YOUR_REWARDED_PLACEMENT_ID");
        wasFyberRewardedReceived = false;
        MyQtActivity.updateQtAdStatus(3);
    }

    /**
     * Shows only when the listener is installed and an ad is available; appHasFocus is cleared
     * first and restored by onHide or onShowFailure. When the listener is missing, this call sets
     * up ads and requests one instead of showing, so the caller has to call again later.
     */
    public static void showFyberInterstitial() {
        if (fyberInterstitialListener != null) {
            Log.d("WordTangle: Android", "showFyberInterstitialAd");
            if (Interstitial.isAvailable("YOUR_INTERSTITIAL_PLACEMENT_ID")) {
                MyQtActivity.setAppProperty_Bool("appHasFocus", false);
                Interstitial.show("YOUR_INTERSTITIAL_PLACEMENT_ID", MyQtActivity.m_instance);
            } else {
                Log.d("WordTangle: Android", "Interstitial ad was not ready to be shown. -> Fyber Interstitial");
            }
        } else
        {
            if(m_instance == null)
                initAds();
            createInterstitial();
        }
    }

    /**
     * Builds a banner only after startup and only when no container exists; once aboutToQuit has
     * nulled it, another call builds a fresh one.
     */
    public static void requestFyberBanner() {
        if (bannerView == null && wasFyberInitialized) {
            createAdBanner();
        }
    }

    /**
     * The first call installs the rewarded listener, which also requests an ad; later calls only
     * request again.
     */
    public static void requestFyberRewarded() {
        Log.d("WordTangle: Android", "requestFyberRewarded -> Fyber Rewarded");
        if (fyberRewardedAdListener == null) {
            createRewarded();
        }
        else {
            loadRewarded();
        }
    }

    /**
     * There is no listener check here; when nothing is available the call only logs, and
     * appHasFocus is cleared only when a show is attempted.
     */
    public static void showFyberRewarded() {
        Log.d("WordTangle: Android", "showFyberRewarded");
        if (Rewarded.isAvailable("YOUR_REWARDED_PLACEMENT_ID")) {
            MyQtActivity.setAppProperty_Bool("appHasFocus", false);
            Rewarded.show("YOUR_REWARDED_PLACEMENT_ID", MyQtActivity.m_instance);
        } else {
            Log.d("WordTangle: Android", "Rewarded ad was not ready to be shown. -> Fyber Rewarded");
        }
    }

    /**
     * Logs each impression as an ad_impression analytics event, and skips it when analytics is not
     * set up. The placement type's internal code indexes the three labels, so 0 maps to BANNER, 1
     * to INTERSTITIAL and 2 to REWARDED. The value is the impression's net payout in its currency.
     */
    public void adRevenuePaid(ImpressionData impressionData)
    {
        Log.d("WordTangle: Android", "adRevenuePaid "+impressionData.toString());

        if (MyAnalytics.m_instance == null || MyAnalytics.mFirebaseAnalytics == null)
            return;

        Bundle bundle = new Bundle();
        bundle.putString("ad_platform", "Fyber_FairBid");
        bundle.putString("ad_source", impressionData.getDemandSource());
        String[] placementType = {"BANNER","INTERSTITIAL","REWARDED"};
        bundle.putString("ad_format", placementType[impressionData.getPlacementType().getInternalCode()]);
        bundle.putString("ad_unit_name", impressionData.getNetworkInstanceId());
        bundle.putDouble("value", impressionData.getNetPayout());
        bundle.putString("currency", impressionData.getCurrency());
        MyAnalytics.mFirebaseAnalytics.logEvent("ad_impression", bundle);
    }

    /**
     * Only resets the banner flag and reports status, and does nothing when no container exists.
     */
    public static void loadAdBanner()
    {
        if(bannerView == null)
            return;

        wasFyberBannerReceived = false;
        MyQtActivity.updateQtAdStatus(1);
    }
}
