/*
 * Shows a full-screen splash image taken from the activity's meta-data for the current
 * orientation, then starts MyQtActivity and finishes itself. The launch is triggered by the first
 * draw of the splash view, or at once if setup throws. startMain adds a 40 ms delay through a
 * main-looper handler before starting the activity.
 */
package org.qtproject.qt.android.bindings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class MySplashScreenActivity extends Activity
{

    public static MySplashScreenActivity m_instance;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        m_instance=this;

        try {
            ActivityInfo ai = m_instance.getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            Display mDisplay = getWindowManager().getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();mDisplay.getMetrics(dm);    
            // Portrait means taller than wide, so a square display counts as landscape.
            boolean isPortrait = dm.heightPixels > dm.widthPixels;
            String ident;
            if (isPortrait) {
                ident = "android.app.splash_screen_drawable_portrait";
                // Falls back to the key without a suffix when the portrait-specific key is absent.
                if (!ai.metaData.containsKey(ident)) { ident = "android.app.splash_screen_drawable"; }
            } else {
                ident = "android.app.splash_screen_drawable_landscape";
                if (!ai.metaData.containsKey(ident)) { ident = "android.app.splash_screen_drawable"; }
            }
            // The image is shown only if the chosen key exists.
            if (ai.metaData.containsKey(ident)) {
                int resId = ai.metaData.getInt(ident);

                ViewGroup.LayoutParams rl = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );

                ImageView imageView = new ImageView(this);
                imageView.setImageDrawable(getResources().getDrawable(resId, getTheme()));
                // FIT_XY stretches the image to fill the view without keeping its aspect ratio.
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setLayoutParams(rl);
                setContentView(imageView);

                Log.d("WordTangle: Android","m_splashScreen created and set!");
                View rootView = getWindow().getDecorView().getRootView();
                rootView.getViewTreeObserver().addOnDrawListener(new ViewTreeObserver.OnDrawListener() { public void onDraw() {
                        // Start MyQtActivity once the splash screen is drawn
                        Log.d("WordTangle: Android","onDraw");
                        // A listener can't be removed inside onDraw, so it is removed just after: only
                        // the first draw starts the main activity.
                        handler.post(() -> rootView.getViewTreeObserver().removeOnDrawListener(this));
                        m_instance.startMain();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("WordTangle: Android","m_splashScreen NOT created and set!");
            // Even when setup fails, the main activity is still started, so the app does not stall
            // on an empty splash.
            m_instance.startMain();
        }
    }

    public void startMain() {
        // Start MyQtActivity after 40 ms
        handler.postDelayed(new Runnable() { public void run() {
            Intent i = new Intent(MySplashScreenActivity.this, MyQtActivity.class);
            // CLEAR_TOP removes any activities above an existing MyQtActivity, and NO_ANIMATION
            // suppresses the transition.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);
            // Finishing here keeps the splash out of the back stack.
            finish();
        }}, 40);
    }

}
