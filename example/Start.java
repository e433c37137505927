/*
 * Drives one cold start under Robolectric. The launcher intent builds the splash screen, and a
 * drawn frame plus 40 ms of looper time lead it to start the main activity, whose intent then
 * builds MyQtActivity. The start-up calls follow in order, and each is followed by idle() so the
 * work it posts has run before the next call relies on it.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.qtproject.qt.android.bindings.MyAnalytics;
import org.qtproject.qt.android.bindings.MyFyber;
import org.qtproject.qt.android.bindings.MyGoogleInApp;
import org.qtproject.qt.android.bindings.MyGooglePlayGameServices;
import org.qtproject.qt.android.bindings.MyQtActivity;
import org.qtproject.qt.android.bindings.MySplashScreenActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import qtside.ShadowMyQtActivity;

/**
 * Starts the app as Android and the Qt side would, on Robolectric and the stand-ins, then prints
 * what reached the Qt side. Run by `mvn -q -Pstart test`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void start() {
        // Android: the launcher's activity, its first frame, then the activity it starts.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.gsoftteam.wordtangle");
        MySplashScreenActivity splash = Robolectric.buildActivity(MySplashScreenActivity.class, launcher).setup().get();
        splash.getWindow().getDecorView().getViewTreeObserver().dispatchOnDraw();
        // getNextStartedActivity reads the intent the splash started within those 40 ms of looper
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        Intent main = shadowOf(splash).getNextStartedActivity();
        MyQtActivity activity = Robolectric.buildActivity(MyQtActivity.class, main).setup().get();
        idle();

        // The Qt side's start-up calls.
        MyQtActivity.checkCapabilities();
        MyQtActivity.computeInsets();
        MyQtActivity.checkInternetConnection();
        MyAnalytics.initAnalytics();
        MyGoogleInApp.initGoogleInApp();
        idle();
        MyFyber.initAds();
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        MyQtActivity.requestBanner();
        idle();
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        // Unboxing throws if the banner has not yet given the Qt side its ratio. With the 50/320
        // ratio MyFyberTest expects and a 320-pixel-wide screen, the banner is 50 pixels high and
        // is placed at heightPixels - 50, along the bottom edge.
        float bannerHeight = screen.widthPixels * (Float) ShadowMyQtActivity.properties.get("onlineBanner_HtoW_Ratio");
        MyQtActivity.showBannerAd(true, 0, screen.heightPixels - bannerHeight, screen.widthPixels, bannerHeight);
        idle();
        MyGooglePlayGameServices.logIn();
        idle();
        MyQtActivity.reportFullyDrawnFunc();
        idle();

        for (String call : ShadowMyQtActivity.calls)
            System.out.println(call);
    }
}
