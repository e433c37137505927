/*
 * Connects a Qt app to Android. Static methods called from Qt mostly hand their work to the UI
 * thread through the static m_instance and report results back through the native setAppProperty_*
 * calls. Ad requests go to MyFyber and are gated on its received flags. Lifecycle callbacks
 * forward to MyFyber, MyGoogleInApp and MyGooglePlayGameServices. The static state is shared by
 * all callers, and many static methods dereference m_instance, so they must run only after the
 * activity has been constructed. Quitting is two-step: aboutToQuit sets a flag, and the next
 * onPause finishes the task and schedules a process kill.
 */
package org.qtproject.qt.android.bindings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class MyQtActivity extends org.qtproject.qt.android.bindings.QtActivity
{

    /**
     * Set by the constructor to the most recently constructed activity; a static method that
     * dereferences it before then throws NullPointerException.
     */
    public static MyQtActivity m_instance;
    /**
     * Holds the bundle from the latest onCreate, which is null on a fresh start.
     */
    public static Bundle mySavedInstanceState;
    /**
     * Bound to the main looper, so runnables posted from onDestroy and onPause run on the UI
     * thread after the current callback returns.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Last volume passed to setAdVolume; starts at 0.5.
     */
    public static float myVolume=0.5f;
    /**
     * Once true it is never reset here, so only the first requestBanner call reaches MyFyber.
     */
    public static boolean wasBannerRequested=false;
    public static ViewGroup viewGroup=null;
    /**
     * Guards reportFullyDrawnFunc so the system is told only once.
     */
    public static boolean isFullyDrawn=false;
    /**
     * Read by onPause to decide whether to finish the task and kill the process.
     */
    public static boolean isAboutToQuit=false;
    /**
     * Package-visible so the vibrate timer classes can use it; stays null until checkCapabilities
     * or prepareForVibrate fetches the system vibrator.
     */
    static Vibrator mVibrator=null;
    /**
     * Once set to true it is never cleared.
     */
    private static boolean isPreparedForVibrate=false;

    public MyQtActivity(){
        m_instance = this;
    }

    // native functions
    public static native void setAppProperty_Int(String key, int value);
    /**
     * Implemented in native code; the keys this file sends include insetLeft, insetTop,
     * adBannerAvailable, InternetOn, checkIC_Pending, hasHaptic and Android_SDK_INT.
     */
    public static native void setAppProperty_Float(String key, float value);
    public static native void setAppProperty_Bool(String key, boolean value);
    public static native void setAdBannerClicked();
    public static native void setAdRewardedCompleted();
    public static native void setShowOkDialogFor(String title, String message, String text);

    // aboutToQuit
    public static void aboutToQuit() {
        // Only sets the flag here; the actual shutdown happens in the next onPause.
        isAboutToQuit=true;
        Log.d("WordTangle: Android","............................ aboutToQuit");
        MyFyber.aboutToQuit();
    }

    // setScreenOrientation
    public static void setScreenOrientation(final int requestedOrientation) {
        // Rotate the screen as indicated by requestedOrientation
        Log.d("WordTangle: Android","............................ setScreenOrientation");
        // runOnUiThread runs the runnable at once if the caller is already on the UI thread;
        // otherwise it queues the runnable.
        m_instance.runOnUiThread(new Runnable(){
            public void run() {
                m_instance.setRequestedOrientation(requestedOrientation);
            }
        });
    }

    // shareApp...
    public static void shareApp(String shareAppSnackbarTitle, final String myText, final String myLink) {
        m_instance.runOnUiThread(new Runnable(){
            public void run() {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The subject carries myText and the body carries myLink.
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, myText);
                sendIntent.putExtra(Intent.EXTRA_TEXT, myLink);
                sendIntent.setType("text/plain");
                // Startup Activity...
                Intent shareIntent = Intent.createChooser(sendIntent, null);
                m_instance.startActivity(shareIntent);
            }
        });
    }

    // isTablet
    public static boolean isTablet() {
        boolean isTabletDevice;
        // Screen diagonal in inches; 6.8 and above counts as a tablet
        try {
            DisplayMetrics dm = m_instance.getResources().getDisplayMetrics();
            // Pixels divided by dots per inch gives the size of each axis in inches.
            float screenWidth  = dm.widthPixels / dm.xdpi;
            float screenHeight = dm.heightPixels / dm.ydpi;
            // Example: 1080x2400 px at 400 dpi gives 2.7 by 6.0 inches, so the diagonal is
            // sqrt(7.29+36) ≈ 6.58, below 6.8, and the device is not a tablet.
            double screenInches = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
            Log.d("WordTangle: Android","{ screenSize:"+screenInches+" }");
            isTabletDevice=false;
            if (screenInches >= 6.8) {isTabletDevice=true;}
        } catch (Throwable ex) {
            // Any failure, including a null m_instance, reports a phone rather than propagating.
            Log.d("WordTangle: Android","- Failed to compute screen size ",ex);
            isTabletDevice=false;
        }
        return isTabletDevice;
    }

    // computeInsets
    public static void computeInsets() {
        WindowManager mWndMgr = m_instance.getWindowManager();
        int x=0; int y=0;
        // Below API 28 both insets stay 0.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
            if (Build.VERSION.SDK_INT<Build.VERSION_CODES.R) {
                try {
                    // API 28–29 use the display cutout's safe insets, but only when the cutout has
                    // at least one bounding rect.
                    DisplayCutout dc = mWndMgr.getDefaultDisplay().getCutout();
                    if (dc != null && dc.getBoundingRects().size() > 0) {
                        x=dc.getSafeInsetLeft();
                        y=dc.getSafeInsetTop();
                    }
                } catch (Throwable ex) {
                    Log.d("WordTangle: Android","- Failed to getCutout");
                }
            } else { // Android 11 and above:
                m_instance.getDisplay();
                WindowMetrics windowMetrics = mWndMgr.getCurrentWindowMetrics();
                WindowInsets windowInsets = windowMetrics.getWindowInsets();
                // API 30+ combines navigation bar and cutout insets and ignores visibility, so a
                // hidden bar still counts.
                Insets insets = windowInsets.getInsetsIgnoringVisibility(
                        WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());
                x=insets.left;
                y=insets.top;
            }
        }
        // Always reported, as 0 when nothing was found, so Qt gets a value on every path.
        setAppProperty_Int("insetLeft",x);
        setAppProperty_Int("insetTop",y);
    }

    // onDestroy
    @Override
    public void onDestroy() { // Destroy activity
        Log.d("WordTangle: Android","............................ Destroy "+ Build.VERSION.SDK_INT);
        // Each helper is cleaned up only if its instance exists, which avoids touching helpers
        // that were never created.
        if (MyGooglePlayGameServices.m_instance != null) { MyGooglePlayGameServices.onStop(); }
        if (MyFyber.m_instance != null) { MyFyber.aboutToQuit(); }
        if (MyGoogleInApp.m_instance != null) { MyGoogleInApp.billingDataSource.destroy(); }
        // Posted rather than run inline, so the kill happens after super.onDestroy has returned.
        handler.post(new Runnable(){
            public void run() {
                Log.d("WordTangle: Android","MyQtActivity.onDestroy() - DONE ");
                android.os.Process.killProcess(android.os.Process.myPid());
            }});
        super.onDestroy();
    }

    // onConfigurationChanged
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("WordTangle: Android","............................ onConfigurationChanged");
        // Reapplies the splash background so it matches the new orientation.
        setMyBackgroundTheme();
    }

    // onCreateView
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // Standard:
        View ret=super.onCreateView(name, context, attrs);
        // Extra:
        if (MyConstants.DO_REQUIRE_KEEP_SCREEN_ON) { m_instance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); }
        // The keep-screen-on flag is added on every view creation while
        // MyConstants.DO_REQUIRE_KEEP_SCREEN_ON is set.
        return ret;
    }

    // setAdVolume
    public static void setAdVolume(float newVolume){
        myVolume=newVolume;
        MyFyber.setFyberAdVolume(newVolume);
    }

    // ADS FUNCTIONS

    // functions used from Qt

    public static void requestPersonalizedAdsPermission() {
        // Function called by the App to set if it can show personalized Ads:
        MyFyber.requestPersonalizedAdsPermission(); // Inform Fyber...

        // Consent is requested only when the consent check is enabled and consent has not yet been
        // given.
        if (MyConstants.DO_CHECK_FOR_CONSENT) {
            if (!MyCMP.doInitAds_ConsentGiven) {
                MyCMP.getConsent(); // Ask the consent management platform for consent...
            }
        }
    }

    public static void revokePersonalizedAdsPermission() {
        // Function called by the App to set if it can show personalized Ads:
        MyFyber.revokePersonalizedAdsPermission(); // Inform Fyber...
        if (MyConstants.DO_CHECK_FOR_CONSENT) {
            MyCMP.revokeConsent();
            // Clearing the flag lets the next requestPersonalizedAdsPermission ask for consent
            // again.
            MyCMP.doInitAds_ConsentGiven=false;
        }
    }

    /**
     * adtype selects what is reported: 0 reports all three, 1 the banner, 2 the interstitial and 3
     * the rewarded ad, and any other value reports nothing. For example, adtype 2 sends only
     * adInterstitialAvailable.
     */
    public static void updateQtAdStatus(int adtype) {
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            public void run() {
                // Skips the update when MyFyber has not been created yet.
                if ((MyFyber.m_instance != null) && (MyQtActivity.m_instance != null)) {
                    if ((adtype == 0) || (adtype == 1)) { setAppProperty_Bool("adBannerAvailable", MyFyber.wasFyberBannerReceived); }
                    if ((adtype == 0) || (adtype == 2)) {
                        setAppProperty_Bool("adInterstitialAvailable", MyFyber.wasFyberInterstitialReceived);
                    }
                    if ((adtype == 0) || (adtype == 3)) {
                        setAppProperty_Bool("adRewardedAvailable", MyFyber.wasFyberRewardedReceived);
                    }
                }
            }});
    }

    // banner

    public static void requestBanner() {
        if (!wasBannerRequested) { MyFyber.requestFyberBanner(); }
        wasBannerRequested=true;
    }

    public static void showBannerAd(boolean atTheBottom, float newX, float newY, float newW, float newH) {
        MyFyber.showFyberBannerAd(atTheBottom, newX, newY, newW, newH);
    }

    // interstitial

    public static void showInterstitial() {
        // Does nothing until MyFyber reports a received interstitial.
        if (MyFyber.wasFyberInterstitialReceived) { MyFyber.showFyberInterstitial(); }
    }

    // rewarded

    public static void requestRewarded() {
        // A new rewarded ad is requested only while none is loaded.
        if (!MyFyber.wasFyberRewardedReceived) { MyFyber.requestFyberRewarded(); }
    }

    public static void showRewarded() {
        // Does nothing until MyFyber reports a received rewarded ad.
        if (MyFyber.wasFyberRewardedReceived) { MyFyber.showFyberRewarded(); }
    }

    // END ADS FUNCTIONS

    // checkCapabilities (Vibrate etc.)
    public static void checkCapabilities () {
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            public void run() {
                // hasHaptic is only ever sent as true here; a device without a vibrator sends
                // nothing.
                setAppProperty_Int("Android_SDK_INT",Build.VERSION.SDK_INT);
                mVibrator = (Vibrator) m_instance.getSystemService(VIBRATOR_SERVICE);
                if ((mVibrator!=null)&&(mVibrator.hasVibrator())) { setAppProperty_Bool("hasHaptic", true); }
            }});
    }

    // checkInternetConnection
    public static void checkInternetConnection() {
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    ConnectivityManager connectivityManager = (ConnectivityManager) MyQtActivity.m_instance.getSystemService(CONNECTIVITY_SERVICE);
                    Network network = connectivityManager.getActiveNetwork();
                    // No active network reports offline.
                    if (network!=null) {
                        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                        setAppProperty_Bool("InternetOn",capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET));
                    } else { setAppProperty_Bool("InternetOn",false); }
                } catch (Throwable ex) {
                    // An exception reports online, so a failed check never blocks the app.
                    setAppProperty_Bool("InternetOn",true);
                    Log.d("WordTangle: Android","- Failed to checkInternetConnection ",ex);
                }
                // Reached on every path, which lets Qt clear its pending flag.
                setAppProperty_Bool("checkIC_Pending",false);
            }});
    }

    // openSettingsForTTS
    public static void openSettingsForTTS() {
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Intent myIntent = new Intent();
                    myIntent.setAction("com.android.settings.TTS_SETTINGS");
                    // FLAG_ACTIVITY_NEW_TASK starts the settings screen in its own task; failures
                    // such as no matching activity are only logged.
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    m_instance.startActivity(myIntent);
                } catch (Throwable ex) { Log.d("WordTangle: Android","- Failed to openSettingsForTTS"); }
            }});
    }

    // prepareForVibrate
    public static void prepareForVibrate() {
        // The vibrator is fetched again on every call; a device without a vibrator leaves
        // isPreparedForVibrate false.
        mVibrator = (Vibrator) m_instance.getSystemService(VIBRATOR_SERVICE);
        if (mVibrator.hasVibrator()) { isPreparedForVibrate=true; }
    }

    // vibrate
    public static void vibrate(String type, int strength) {
        prepareForVibrate();
        if (!isPreparedForVibrate) { return; }
        try {
            // Types are matched exactly and case-sensitively. Unknown types, and basic strengths
            // other than 1 to 3, do nothing.
            if (type.compareTo("basic")==0) {
                // The first array holds durations in ms and the second holds amplitudes; repeat -1
                // plays the pattern once.
                if (strength==1) { mVibrator.vibrate(VibrationEffect.createWaveform(new long[] {40}, new int[] {6}, -1)); }
                if (strength==2) { mVibrator.vibrate(VibrationEffect.createWaveform(new long[] {70}, new int[] {8}, -1)); }
                if (strength==3) { mVibrator.vibrate(VibrationEffect.createWaveform(new long[] {150}, new int[] {10}, -1)); }
            }
            if (type.compareTo("select")==0)  { mVibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE)); }
            // An amplitude of 0 is a pause: 50 ms at 10, 100 ms off, then 150 ms at 6.
            if (type.compareTo("success")==0) { mVibrator.vibrate(VibrationEffect.createWaveform(new long[] {50, 100, 150}, new int[] {10, 0, 6}, -1)); }
            if (type.compareTo("error")==0)   { mVibrator.vibrate(VibrationEffect.createWaveform(new long[] {150, 100, 50}, new int[] {6, 0, 10}, -1)); }
            if (type.compareTo("warning")==0) { mVibrator.vibrate(VibrationEffect.createWaveform(new long[] {100, 100, 100}, new int[] {10, 0, 6}, -1)); }
        } catch (Exception ex) {
            Log.d("WordTangle: Android","............................ vibrate FAILED ");
        }
    }

    // askReview
    public static void askReview() {
        // Both steps are asynchronous; the review sheet is launched only when the request
        // succeeds, and failures are ignored.
        ReviewManager manager = ReviewManagerFactory.create(MyQtActivity.m_instance);
        Task<ReviewInfo> myTask = manager.requestReviewFlow();
        myTask.addOnCompleteListener(task -> MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            public void run() {
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(MyQtActivity.m_instance, reviewInfo);
                    flow.addOnCompleteListener(task2 -> {
                        // The review flow has finished; nothing else to do.
                    });
                }
            }}));
    }

    // hideAndroidSplashScreen
    public static void hideAndroidSplashScreen() {
        // Only logs; no splash view is hidden here.
        Log.d("WordTangle: Android","............................ hideAndroidSplashScreen "+ Build.VERSION.SDK_INT);
    }

    // reportFullyDrawnFunc() // called from Qt
    public static void reportFullyDrawnFunc() {
        m_instance.runOnUiThread(new Runnable() {public void run() {
            // The flag is checked and set on the UI thread, so repeated calls report only once.
            if (!isFullyDrawn) {
                Log.d("WordTangle: Android","............................ reportFullyDrawnFunc");
                m_instance.reportFullyDrawn();
                isFullyDrawn=true;
            }
        }});
    }

    // onCreate
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("WordTangle: Android","............................ onCreate");
        // Stored statically so that static code can read the bundle later.
        mySavedInstanceState=savedInstanceState;
        setMyBackgroundTheme();
    }

    /**
     * Picks the meta-data key by orientation with no fallback to a generic key. A missing key
     * makes getInt return 0, and null metaData throws, which the catch below absorbs.
     */
    public void setMyBackgroundTheme() {
        m_instance.runOnUiThread(new Runnable() {
        public void run() {
            try {
                ActivityInfo ai = m_instance.getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
                String ident = "android.app.splash_screen_drawable";
                if (MyFyber.isPortrait()) { ident+="_portrait"; }
                else {ident+="_landscape"; }
                // Bundle.getInt returns 0 when the key is absent.
                int resId = ai.metaData.getInt(ident);
                View view = m_instance.getWindow().getDecorView().getRootView();
                if (view instanceof ViewGroup) {
                    viewGroup = (ViewGroup) view;
                    viewGroup.setBackgroundResource(resId);
                }
            } catch (Exception e) { e.printStackTrace(); }
        }});
    }

    // onResume
    @Override
    public void onResume(){
        super.onResume();
        Log.d("WordTangle: Android","............................ Resume");

        // The billing source is refreshed before it is resumed, and only when the in-app helper
        // exists.
        if (MyGoogleInApp.m_instance!=null) {
            MyGoogleInApp.refreshBillingDataSource();
            MyGoogleInApp.billingDataSource.resume();
        }

        // Fyber extras
        MyFyber.onResume();

    }

    // onStop
    @Override
    public void onStop() {
        Log.d("WordTangle: Android","............................ Stop");
        super.onStop();
        // Fyber extras
        MyFyber.onStop();
    }

    // onPause
    @Override
    public void onPause() {
        Log.d("WordTangle: Android","............................ Pause");
        super.onPause();

        // Fyber extras
        MyFyber.onPause();

        // After aboutToQuit, the task is removed from recents and the process is killed 4000 ms
        // later if it is still running.
        if (isAboutToQuit) {
            Log.d("WordTangle: Android","............................ Pause(isAboutToQuit)");
            finishAndRemoveTask();
            handler.postDelayed(new Runnable() {public void run() {
                android.os.Process.killProcess(android.os.Process.myPid());
            }}, 4000);
        }
    }

    // onSaveInstanceState
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("WordTangle: Android","............................ OnSaveInstanceState");
    }

    // onActivityResult
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("WordTangle: Android","............................ ActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
    }
}
