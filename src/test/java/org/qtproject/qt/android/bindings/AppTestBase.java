/*
 * Before each test, walks the static fields of the classes in STATEFUL. Collections and maps are
 * emptied in place, and every other non-final field is set back to the value it held when first
 * seen. It then builds MyQtActivity through its full set-up and runs the main looper. Subclasses
 * therefore start from a resumed activity with its start-up work done, and they drive later
 * lifecycle steps through controller.
 */
package org.qtproject.qt.android.bindings;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.fyber.FairBid;
import com.fyber.fairbid.ads.Banner;
import com.fyber.fairbid.ads.Interstitial;
import com.fyber.fairbid.ads.Rewarded;
import com.fyber.fairbid.user.UserInfo;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.SnapshotsClient;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import qtside.ShadowMyQtActivity;

/**
 * Starts each test as the app starts: static state back to its first values (Robolectric keeps
 * one class loader for all tests), then MyQtActivity created and resumed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static final Class<?>[] STATEFUL = {MyQtActivity.class, MyFyber.class, MyCMP.class,
            MyGooglePlayGameServices.class, MyGoogleInApp.class, MyAnalytics.class, ShadowMyQtActivity.class,
            Banner.class, Interstitial.class, Rewarded.class, UserInfo.class, FairBid.Settings.class, PlayGamesSdk.class,
            PlayGames.class, GamesSignInClient.class, SnapshotsClient.class, LeaderboardsClient.class,
            AchievementsClient.class, FirebaseAnalytics.class, BillingClient.class};
    /**
     * Every field is recorded on the first startApp, before any test body has run, so later tests
     * get back the values the first test started with.
     */
    private static final Map<Field, Object> firstValues = new HashMap<>();

    protected ActivityController<MyQtActivity> controller;
    protected MyQtActivity activity;

    @Before
    public void startApp() throws IllegalAccessException {
        for (Class<?> type : STATEFUL) {
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) || field.isSynthetic())
                    continue;
                field.setAccessible(true);
                Object value = field.get(null);
                // Emptied in place rather than replaced, so anything holding the same object stays
                // valid, such as the calls alias in MyGooglePlayGameServicesTest; this holds for
                // final fields too. A non-final field that now holds a collection or map is
                // emptied, not set back, even if it started as null.
                if (value instanceof Collection)
                    ((Collection<?>) value).clear();
                else if (value instanceof Map)
                    ((Map<?, ?>) value).clear();
                else if (!Modifier.isFinal(field.getModifiers())) {
                    // containsKey is used rather than a null check so that a first value of null
                    // is recorded and restored as well.
                    if (!firstValues.containsKey(field))
                        firstValues.put(field, value);
                    field.set(null, firstValues.get(field));
                }
            }
        }
        // setup() runs create, start, post-create, resume and visible, so the activity is resumed
        // when the test body starts.
        controller = Robolectric.buildActivity(MyQtActivity.class).setup();
        activity = controller.get();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Returns null for a property the Qt side has not been given.
     */
    static Object qt(String property) {
        return ShadowMyQtActivity.properties.get(property);
    }
}
