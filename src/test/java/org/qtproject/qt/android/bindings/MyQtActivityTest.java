/*
 * Tests the static calls and lifecycle of MyQtActivity through the activity AppTestBase has
 * created. It covers device facts and connection state sent to the Qt side, orientation and
 * background, quitting and process kill, billing refresh on resume, sharing, settings, review,
 * fully-drawn and vibration. Robolectric shadows supply the system state and let tests change it,
 * such as qualifiers, network, and vibrator presence. A nested shadow replaces the review manager
 * factory for one test.
 */
package org.qtproject.qt.android.bindings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Process;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowVibrator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import qtside.ShadowMyQtActivity;

public class MyQtActivityTest extends AppTestBase {
    /**
     * Returns the resource id the current background drawable was made from. It needs viewGroup,
     * which is set by the time start-up has run.
     */
    private static int background() {
        return shadowOf(MyQtActivity.viewGroup.getBackground()).getCreatedFromResId();
    }

    @Test
    public void backgroundFollowsOrientationAndScreenStaysOn() {
        assertEquals(R.drawable.splash_portrait, background());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        RuntimeEnvironment.setQualifiers("+land");
        // configurationChange keeps the same activity only when the change is declared as handled.
        // Otherwise Robolectric recreates the activity, and m_instance would point at a new
        // object.
        controller.configurationChange();
        idle();
        assertEquals(R.drawable.splash_landscape, background());
        assertEquals(activity, MyQtActivity.m_instance); // handled in place, not recreated
    }

    @Test
    public void aboutToQuitThenPauseRemovesTaskAndKillsProcess() {
        MyQtActivity.aboutToQuit();
        controller.pause();
        assertTrue(activity.isFinishing());
        // The kill is not immediate; it is expected within four seconds of looper time after the
        // pause.
        idleFor(Duration.ofSeconds(4));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void stopAndDestroyRunAndroidsOwnHandlingThenKillTheProcess() {
        // Consent is set directly so initAds starts ads without the dialog. This gives a banner
        // and a billing source for the teardown to act on.
        MyCMP.doInitAds_ConsentGiven = true;
        MyFyber.initAds();
        MyQtActivity.requestBanner();
        MyGoogleInApp.initGoogleInApp();
        idle();
        View banner = MyFyber.bannerView;
        List<String> stages = new ArrayList<>();
        // Activity's own onPause, onStop and onDestroy dispatch these callbacks, so recording all
        // three stages shows the overrides called super.
        activity.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle state) {}
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) {}
            public void onActivityPaused(Activity a) { stages.add("paused"); }
            public void onActivityStopped(Activity a) { stages.add("stopped"); }
            public void onActivitySaveInstanceState(Activity a, Bundle state) {}
            public void onActivityDestroyed(Activity a) { stages.add("destroyed"); }
        });

        controller.pause().stop().destroy();
        assertEquals(List.of("paused", "stopped", "destroyed"), stages);
        assertFalse(ShadowProcess.wasKilled(Process.myPid())); // only once onDestroy has returned
        // Idling runs the posted teardown: the banner leaves the window, the billing source is
        // destroyed, and the process is killed.
        idle();
        assertNull(banner.getParent());
        assertTrue(MyGoogleInApp.billingDataSource.isDestroyed());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void billingKeepsPurchasesAndResumeRenewsADestroyedSource() {
        MyGoogleInApp.initGoogleInApp();
        BillingDataSource first = MyGoogleInApp.billingDataSource;
        assertTrue(first.purchasedProducts.isEmpty()); // the store answers unpaid

        // Adding to BillingClient.purchases changes what the next query answers. No idle is
        // needed, because these checks expect billing results before the calls return.
        BillingClient.purchases.add(new Purchase("no_ads"));
        // Resuming the activity makes the data source query again.
        controller.pause().resume();
        assertEquals(Set.of("no_ads"), first.purchasedProducts);

        first.destroy();
        BillingClient.purchases.add(new Purchase("hints"));
        first.resume(); // its connection has ended
        assertEquals(Set.of("no_ads"), first.purchasedProducts);
        // Resuming the activity replaces the destroyed source, and the new source's first query
        // finds both products.
        controller.pause().resume();
        assertNotSame(first, MyGoogleInApp.billingDataSource);
        assertEquals(Set.of("no_ads", "hints"), MyGoogleInApp.billingDataSource.purchasedProducts);
    }

    @Test
    public void deviceFactsReachQt() {
        MyQtActivity.checkCapabilities();
        MyQtActivity.computeInsets();
        assertEquals(35, qt("Android_SDK_INT"));
        assertEquals(true, qt("hasHaptic"));
        assertEquals(0, qt("insetLeft"));
        assertEquals(0, qt("insetTop"));

        // Properties are cleared so the next read shows whether hasHaptic is sent again. Without a
        // vibrator it is not sent at all, so it reads null rather than false.
        ShadowMyQtActivity.properties.clear();
        shadowOf(activity.getSystemService(Vibrator.class)).setHasVibrator(false);
        MyQtActivity.checkCapabilities();
        assertNull(qt("hasHaptic"));
    }

    @Test
    public void tabletFromSixPointEightInches() {
        // The size is the diagonal in dp over 160 dp per inch. √(320² + 470²) ≈ 569 dp, about 3.6
        // in, and √(800² + 1280²) ≈ 1509 dp, about 9.4 in, which fall on either side of 6.8.
        assertFalse(MyQtActivity.isTablet()); // 320x470 dp at 160 dpi: 3.6 in
        RuntimeEnvironment.setQualifiers("w800dp-h1280dp");
        assertTrue(MyQtActivity.isTablet()); // 9.4 in
    }

    @Test
    public void internetConnectionIsChecked() {
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // The active network gets the internet capability, so the check reports InternetOn true.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        MyQtActivity.checkInternetConnection();
        assertEquals(true, qt("InternetOn"));
        // Each check records two calls, the second clearing checkIC_Pending, so the second check's
        // clearing call is at index 3.
        assertEquals("checkIC_Pending = false", ShadowMyQtActivity.calls.get(1));

        // With no active network info, the check reports no internet.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MyQtActivity.checkInternetConnection();
        assertEquals(false, qt("InternetOn"));
        assertEquals("checkIC_Pending = false", ShadowMyQtActivity.calls.get(3));
    }

    @Test
    public void orientationShareSettingsAndFullyDrawn() {
        MyQtActivity.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // The shared content is sent as a chooser wrapping ACTION_SEND, with the second argument
        // as subject and the third as text.
        MyQtActivity.shareApp("Share", "Try this game", "https://example.org/game");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Try this game", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://example.org/game", send.getStringExtra(Intent.EXTRA_TEXT));

        MyQtActivity.openSettingsForTTS();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.settings.TTS_SETTINGS", settings.getAction());
        // The settings screen is started as a new task with no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, settings.getFlags());

        MyQtActivity.askReview(); // no store on this machine: the request fails, nothing is launched
        idle();

        MyQtActivity.reportFullyDrawnFunc();
        assertTrue(shadowOf(activity).getReportFullyDrawn());
        MyQtActivity next = Robolectric.buildActivity(MyQtActivity.class).setup().get();
        MyQtActivity.reportFullyDrawnFunc(); // once per process
        assertFalse(shadowOf(next).getReportFullyDrawn());
    }

    /** The store as the review library's FakeReviewManager, which keeps each review it launches. */
    @Implements(ReviewManagerFactory.class)
    public static class ShadowReviewManagerFactory {
        /**
         * Every review launch through the shadowed factory is added here.
         */
        static final List<ReviewInfo> launched = new ArrayList<>();

        @Implementation
        protected static ReviewManager create(Context context) {
            // The library's fake manager hands over a ReviewInfo when asked. launchReviewFlow is
            // overridden only to record the launch before the fake's own behaviour runs.
            return new FakeReviewManager(context) {
                @Override
                public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                    launched.add(reviewInfo);
                    return super.launchReviewFlow(activity, reviewInfo);
                }
            };
        }
    }

    @Test
    @Config(shadows = ShadowReviewManagerFactory.class)
    public void askReviewLaunchesTheFlowThatTheStoreHandsOver() {
        MyQtActivity.askReview();
        // The launch happens only after idle lets the review request's task complete.
        idle();
        assertEquals(1, ShadowReviewManagerFactory.launched.size());
    }

    /**
     * Cancelling first means a type that does not vibrate leaves the shadow idle, instead of still
     * showing the previous pattern.
     */
    private static ShadowVibrator vibrated(String type, int strength) {
        Vibrator vibrator = MyQtActivity.m_instance.getSystemService(Vibrator.class);
        vibrator.cancel();
        MyQtActivity.vibrate(type, strength);
        return shadowOf(vibrator);
    }

    @Test
    public void vibrateTypesAndStrengths() {
        shadowOf(activity.getSystemService(Vibrator.class)).setHasVibrator(false);
        assertFalse(vibrated("select", 0).isVibrating());
        shadowOf(activity.getSystemService(Vibrator.class)).setHasVibrator(true);

        // For basic, a strength outside 1 to 3 gives no vibration. select vibrates for a plain
        // duration, while the other types play patterns.
        assertArrayEquals(new long[] {40}, vibrated("basic", 1).getPattern());
        assertArrayEquals(new long[] {70}, vibrated("basic", 2).getPattern());
        assertArrayEquals(new long[] {150}, vibrated("basic", 3).getPattern());
        assertFalse(vibrated("basic", 4).isVibrating());
        assertEquals(50, vibrated("select", 0).getMilliseconds());
        assertArrayEquals(new long[] {50, 100, 150}, vibrated("success", 0).getPattern());
        assertArrayEquals(new long[] {150, 100, 50}, vibrated("error", 0).getPattern());
        assertArrayEquals(new long[] {100, 100, 100}, vibrated("warning", 0).getPattern());
    }

    @Test
    public void countDownTimersVibrateTheirDurationWhenFinished() {
        MyQtActivity.prepareForVibrate();
        ShadowVibrator vibrator = shadowOf(activity.getSystemService(Vibrator.class));
        // A 1000 ms timer with a 1000 ms tick vibrates only when it finishes: nothing at 999 ms,
        // then 50 ms at 1000 ms. The 100 and 150 timers behave the same way.
        new Vibrate50CountDownTimer(1000, 1000).start();
        idleFor(Duration.ofMillis(999));
        assertFalse(vibrator.isVibrating());
        idleFor(Duration.ofMillis(1));
        assertEquals(50, vibrator.getMilliseconds());
        new Vibrate100CountDownTimer(1000, 1000).start();
        idleFor(Duration.ofSeconds(1));
        assertEquals(100, vibrator.getMilliseconds());
        new Vibrate150CountDownTimer(1000, 1000).start();
        idleFor(Duration.ofSeconds(1));
        assertEquals(150, vibrator.getMilliseconds());
    }
}
