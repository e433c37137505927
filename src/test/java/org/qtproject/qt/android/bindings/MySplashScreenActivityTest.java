/*
 * Checks that MySplashScreenActivity, started with the package's launch intent, shows the drawable
 * chosen from its activity meta-data for the current orientation and then hands over to
 * MyQtActivity. Each test builds a fresh splash through launch() and reads the image back with
 * shownImage(). The handover test dispatches frames by hand and advances the clock, since
 * Robolectric renders nothing. The fallback test rewrites the activity's registered meta-data, so
 * its changes have to come before launch().
 */
package org.qtproject.qt.android.bindings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.Duration;

public class MySplashScreenActivityTest extends AppTestBase {
    private MySplashScreenActivity launch() {
        // The package's launch intent gives the splash the same intent it gets from the home
        // screen; setup() then takes the activity through create, start and resume.
        Intent launcher = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        return Robolectric.buildActivity(MySplashScreenActivity.class, launcher).setup().get();
    }

    private static int shownImage(MySplashScreenActivity splash) {
        // Assumes the ImageView is the first child of the content view; any other layout makes
        // this cast fail.
        ImageView image = (ImageView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        // Returns the resource id the drawable was created from, so tests compare against
        // R.drawable values rather than pixels.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsImageForOrientationAndStartsQtActivityOnceDrawn() {
        MySplashScreenActivity splash = launch();
        assertEquals(R.drawable.splash_portrait, shownImage(splash));

        // Android draws the splash; Robolectric draws nothing, so the frame is dispatched here.
        splash.getWindow().getDecorView().getViewTreeObserver().dispatchOnDraw();
        idle();
        splash.getWindow().getDecorView().getViewTreeObserver().dispatchOnDraw(); // the next frame
        idleFor(Duration.ofMillis(40));

        Intent started = shadowOf(splash).getNextStartedActivity();
        assertNull(shadowOf(splash).getNextStartedActivity()); // started once
        assertEquals(MyQtActivity.class.getName(), started.getComponent().getClassName());
        // The flags are compared as a whole, so any extra or missing flag on the started intent
        // fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION,
                started.getFlags());
        assertTrue(splash.isFinishing());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsLandscapeImage() {
        // The land qualifier puts the configuration in landscape, so the splash has to pick its
        // landscape drawable instead of the portrait one.
        assertEquals(R.drawable.splash_landscape, shownImage(launch()));
    }

    @Test
    public void missingOrientationKeyFallsBackToPlainKey() throws PackageManager.NameNotFoundException {
        PackageManager packageManager = activity.getPackageManager();
        // Reads the registered ActivityInfo with its meta-data, then replaces that meta-data with
        // a Bundle that holds only the plain key, so no orientation-specific key remains.
        ActivityInfo info = packageManager.getActivityInfo(
                new android.content.ComponentName(activity, MySplashScreenActivity.class), PackageManager.GET_META_DATA);
        info.metaData = new Bundle();
        info.metaData.putInt("android.app.splash_screen_drawable", R.drawable.icon);
        // The changed info has to be registered in the shadow package manager before launch(), so
        // the new splash sees only the plain key.
        shadowOf(packageManager).addOrUpdateActivity(info);

        assertEquals(R.drawable.icon, shownImage(launch()));
    }
}
