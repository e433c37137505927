/*
 * Tests sign-in, scores, achievements, the achievement and leaderboard screens, and cloud saves
 * through the static calls of MyGooglePlayGameServices. Each test first picks the outcome by
 * setting static fields on the games client classes, such as signedIn, failure, saved and the
 * failure hooks. It then calls the service and idles so the completion listeners run. Finally it
 * reads the recorded Qt calls or the data the clients stored.
 */
package org.qtproject.qt.android.bindings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.SnapshotsClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Collections;
import java.util.List;

import qtside.ShadowMyQtActivity;

public class MyGooglePlayGameServicesTest extends AppTestBase {
    /**
     * This is the same list object AppTestBase empties before each test, so the alias stays
     * current.
     */
    private static final List<String> calls = ShadowMyQtActivity.calls;

    /** The services check whether the player is signed in, as at start-up. */
    private static void connect(boolean signedIn) {
        GamesSignInClient.signedIn = signedIn;
        MyGooglePlayGameServices.initGooglePlayGameServices();
        idle();
    }

    /**
     * Returns the most recent Qt call, and throws if none was recorded.
     */
    private static String lastCall() {
        return calls.get(calls.size() - 1);
    }

    @Test
    public void playerWhoSignsInFromTheGameIsLoggedAndSaveIsFetchedOnce() {
        GamesSignInClient.signedIn = false;
        MyGooglePlayGameServices.logIn();
        idle();
        // The games SDK is set up even though sign-in failed.
        assertTrue(PlayGamesSdk.initialized);
        assertEquals(false, qt("isLoggedToGS"));
        MyGooglePlayGameServices.logIn(); // the sign-in fails
        idle();
        assertEquals(false, qt("isLoggedToGS"));

        GamesSignInClient.signedIn = true;
        MyGooglePlayGameServices.logIn();
        idle();
        assertEquals(2, GamesSignInClient.signInRequests);
        assertEquals(true, qt("isLoggedToGS"));
        connect(true); // connects again
        // The empty text after "= " is what the Qt side gets for a save that does not exist, as
        // the delete case below shows. Logging in and then connecting again fetch globalJSON only
        // once.
        assertEquals(1, Collections.frequency(calls, "setFetchSaveReady globalJSON = "));
    }

    @Test
    public void playerNotSignedInIsNotLogged() {
        connect(false);
        assertEquals(false, qt("isLoggedToGS"));
        // A player who is not signed in starts no save fetch.
        assertEquals(0, Collections.frequency(calls, "setFetchSaveReady globalJSON = "));
    }

    @Test
    public void scoresAndAchievementsReachServicesOnlyWhenSignedIn() {
        connect(false);
        // While signed out, neither the leaderboard client nor the achievements client receives
        // anything.
        MyGooglePlayGameServices.submitScore("board", 42);
        MyGooglePlayGameServices.unLockAchivement("first");
        assertTrue(LeaderboardsClient.scores.isEmpty());
        assertTrue(AchievementsClient.unlocked.isEmpty());

        connect(true);
        MyGooglePlayGameServices.submitScore("board", 42);
        MyGooglePlayGameServices.unLockAchivement("first");
        assertEquals(Long.valueOf(42), LeaderboardsClient.scores.get("board"));
        assertTrue(AchievementsClient.unlocked.contains("first"));
    }

    /**
     * Runs a show call, lets its task complete, and returns the next activity started for a
     * result, or null when none was started.
     */
    private IntentForResult shown(Runnable show) {
        show.run();
        idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void achievementsAndLeaderboardsAreShownWhenSignedIn() {
        connect(true);
        IntentForResult achievements = shown(MyGooglePlayGameServices::showAchievements);
        assertEquals("stand-in.games.SHOW_ACHIEVEMENTS", achievements.intent.getAction());
        // Achievements open with request code 9003. Both the single leaderboard screen and the
        // all-leaderboards screen use 9004, and an empty id selects the all-leaderboards one.
        assertEquals(9003, achievements.requestCode);
        IntentForResult board = shown(() -> MyGooglePlayGameServices.showLeaderboard("board"));
        assertEquals("board", board.intent.getStringExtra("leaderboardId"));
        assertEquals(9004, board.requestCode);
        IntentForResult all = shown(() -> MyGooglePlayGameServices.showLeaderboard(""));
        assertEquals("stand-in.games.SHOW_ALL_LEADERBOARDS", all.intent.getAction());
        assertEquals(9004, all.requestCode);
    }

    @Test
    public void signedOutOrFailedShowsQtDialog() {
        connect(false);
        // While signed out, nothing is launched; instead the Qt side gets a dialog call whose last
        // fields are the section's name and OK.
        assertNull(shown(MyGooglePlayGameServices::showAchievements));
        assertTrue(lastCall().endsWith(" | Achievements | OK"));
        assertNull(shown(() -> MyGooglePlayGameServices.showLeaderboard("board")));
        assertTrue(lastCall().endsWith(" | Leaderboards | OK"));

        connect(true);
        // When the screen's task fails, the dialog text is the app's error_format string filled
        // with the section name, the exception's status code 7 and the exception itself.
        PlayGames.failure = new ApiException(new Status(7));
        assertNull(shown(MyGooglePlayGameServices::showAchievements));
        String error = activity.getString(R.string.error_format, "Achievements", 7, PlayGames.failure);
        assertTrue(lastCall().endsWith(" | " + error + " | OK"));
    }

    @Test
    public void cloudSaveIsPushedFetchedAndDeleted() {
        // The push reports true, and the fetch returns exactly the pushed text.
        MyGooglePlayGameServices.pushSave("progress", "{\"level\":3}", 3, 1000);
        idle();
        assertEquals("setPushSaveReady progress = true", lastCall());
        MyGooglePlayGameServices.fetchSave("progress");
        idle();
        assertEquals("setFetchSaveReady progress = {\"level\":3}", lastCall());

        // After a delete, a fetch sends an empty value.
        MyGooglePlayGameServices.deleteSave("progress");
        idle();
        MyGooglePlayGameServices.fetchSave("progress");
        idle();
        assertEquals("setFetchSaveReady progress = ", lastCall());
    }

    @Test
    public void offlineSaveResultsReachQtAndAFailedDeleteKeepsTheSave() {
        SnapshotsClient.saved.put("progress", "kept".getBytes());
        SnapshotsClient.deleteFailure = new ApiException(new Status(7));
        MyGooglePlayGameServices.deleteSave("progress");
        idle(); // the failure is logged, not thrown on the main thread
        // A failed delete sends nothing to the Qt side and leaves "kept" stored.
        assertTrue(calls.isEmpty());

        // When the save cannot be opened, fetch sends an empty value and push sends false, in call
        // order, and the stored bytes stay "kept".
        SnapshotsClient.openFailure = new ApiException(new Status(7));
        MyGooglePlayGameServices.fetchSave("progress");
        MyGooglePlayGameServices.pushSave("progress", "new", 1, 1);
        idle();
        assertEquals(List.of("setFetchSaveReady progress = ", "setPushSaveReady progress = false"), calls);
        assertEquals("kept", new String(SnapshotsClient.saved.get("progress")));
    }

    @Test
    public void cloudSaveOffReachesNothing() {
        // doCloudSave is a non-final static, so AppTestBase restores it for later tests. With it
        // off, none of the three calls touches the store or reaches the Qt side.
        MyGooglePlayGameServices.doCloudSave = false;
        MyGooglePlayGameServices.pushSave("progress", "saved", 1, 1);
        SnapshotsClient.saved.put("other", "kept".getBytes());
        MyGooglePlayGameServices.fetchSave("other");
        MyGooglePlayGameServices.deleteSave("other");
        idle();
        assertEquals(Collections.singleton("other"), SnapshotsClient.saved.keySet());
        assertTrue(calls.isEmpty());
    }
}
