/*
 * Connects the app to Play Games services and passes their results to the native side. It covers
 * sign-in state, leaderboard and achievement submissions and screens, and cloud saves stored as
 * named snapshots. initGooglePlayGameServices must run first, since it creates the shared clients.
 * Both its start-up check and a later logIn report through onAuthenticationChecked, which calls
 * onConnected or onDisconnected to set isLoggedIn and copy it into the isLoggedToGS app property.
 * isLoggedIn gates scores, achievements and their screens, while doCloudSave gates pushSave,
 * fetchSave and deleteSave, whose results come back asynchronously through the two native
 * callbacks.
 */
package org.qtproject.qt.android.bindings;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.Calendar;

//--------------------------------------------------------------------------
public class MyGooglePlayGameServices {
    private static final int RC_UNUSED = 5001;
    private static final int RC_SIGN_IN = 9001;
    /**
     * Request code given to startActivityForResult when the achievements screen opens, so the
     * activity's result callback can tell that screen's return apart from others.
     */
    private static final int RC_ACHIEVEMENT_UI = 9003;
    /**
     * Shared by the single-leaderboard and the all-leaderboards screens, so a result with this
     * code does not say which of the two was open.
     */
    private static final int RC_LEADERBOARD_UI = 9004;

    /**
     * Set by initGooglePlayGameServices. logIn calls signIn on it only after m_instance shows that
     * initialisation has run, which guarantees this client exists by then.
     */
    public static GamesSignInClient mGamesSignInClient;
    /**
     * Re-fetched from PlayGames in onConnected and again at the start of each save operation, so
     * every push, fetch and delete works with a freshly obtained client.
     */
    public static SnapshotsClient mSnapshotsClient;

    // instance
    public static MyGooglePlayGameServices m_instance;
    /**
     * Set true by onConnected on the callback thread, but set false by onDisconnected only inside
     * a posted UI runnable. It can therefore still read true briefly after a failed check.
     */
    public static boolean isLoggedIn = false;
    public static boolean isLoggedIn() {return isLoggedIn;}
    // do cloud save
    static public boolean doCloudSave = true;
    /**
     * One-shot flag. onConnected fetches fetchKeyAtConnect only while this is true and clears it
     * right after starting the fetch, so a later reconnect does not fetch again even if that first
     * fetch failed.
     */
    static public boolean doFetchSaveAtConnect = true;
    /**
     * Snapshot name fetched on the first connect. Its data comes back through setFetchSaveReady
     * under this same key.
     */
    static public String fetchKeyAtConnect = "globalJSON";
    //----------------------------------------------------------------------
    private static void handleException(Exception e, String details) {
        // Stays 0 for any exception that is not an ApiException, so such failures show status 0 in
        // the message.
        int status = 0;

        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            status = apiException.getStatusCode();
        }

        // The format resource receives three arguments in order: the caller's details text, the
        // status code and the exception. For example, an ApiException with status 4 from the
        // achievements screen gives the achievements label, 4 and the exception's string form.
        String message = MyQtActivity.m_instance.getString(R.string.error_format, details, status, e);


        // Error dialog
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Built on the UI thread because handleException is called from Task failure
                // listeners, not from UI code.
                MyQtActivity.setShowOkDialogFor(
                "WordTangle",
                message,
                 MyQtActivity.m_instance.getResources().getString(R.string.ok));
            }
        });
    }
    //----------------------------------------------------------------------
    static public void initGooglePlayGameServices() {
        // m_instance only marks that initialisation has run; logIn checks it to choose between
        // initialising and an interactive sign-in.
        if(m_instance==null)
            m_instance = new MyGooglePlayGameServices();

        // The SDK is initialised before the sign-in and snapshot clients are requested from
        // PlayGames.
        PlayGamesSdk.initialize(MyQtActivity.m_instance);
        mGamesSignInClient = PlayGames.getGamesSignInClient(MyQtActivity.m_instance);
        mSnapshotsClient = PlayGames.getSnapshotsClient(MyQtActivity.m_instance);

        // Check if already logged in
        mGamesSignInClient.isAuthenticated().addOnCompleteListener(MyGooglePlayGameServices::onAuthenticationChecked);

    }

    // The outcome of the check at start-up and of a later sign-in.
    private static void onAuthenticationChecked(Task<AuthenticationResult> isAuthenticatedTask) {
        // A failed task also counts as not authenticated, so a network error and a signed-out
        // player both lead to onDisconnected.
        boolean isAuthenticated =
                (isAuthenticatedTask.isSuccessful() &&
                        isAuthenticatedTask.getResult().isAuthenticated());

        if (isAuthenticated) {
            Log.d("WordTangle: Android-MyGooglePlayGameServices",
                    "isAuthenticated(): success");
            onConnected();
        } else {
            // getException is null when the task succeeded but the player is not authenticated, so
            // this log then carries no throwable.
            Log.d("WordTangle: Android-MyGooglePlayGameServices",
                    "isAuthenticated(): failure", isAuthenticatedTask.getException());
            onDisconnected();
        }
    }

    //---------------------------------------------------------------
    public static void logIn() {
        Log.d("WordTangle: Android-MyGooglePlayGameServices",
                "logIn(): connecting");
        // The first call runs only the silent authentication check inside
        // initGooglePlayGameServices; the interactive signIn is reached only on later calls.
        if (m_instance == null) {
            initGooglePlayGameServices();
        } else {
            try {
                // The sign-in result goes through the same handler as the start-up check, so a
                // successful sign-in also triggers the one-time save fetch in onConnected.
                mGamesSignInClient.signIn().addOnCompleteListener(MyGooglePlayGameServices::onAuthenticationChecked);
            } catch (Exception e) {
                // Only exceptions thrown while starting the request land here. A failed sign-in
                // arrives in the task instead and is treated as not authenticated.
                Log.d("WordTangle: Android", "MyGooglePlayGameServices - MAJOR FAILURE to logIn");
            }
        }
    }

    private static void onConnected() {
		Log.d("WordTangle: Android-MyGooglePlayGameServices", "onConnected(): connected to Google APIs");
        // Set before the fetch and the UI update, so submit and show calls made from now on pass
        // the login check.
        isLoggedIn = true;
        mSnapshotsClient = PlayGames.getSnapshotsClient(MyQtActivity.m_instance);

        if (doFetchSaveAtConnect){
            fetchSave(fetchKeyAtConnect);
            doFetchSaveAtConnect = false;
        }

        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The isLoggedToGS property lets the Qt side react to the connection state; it is
                // written on the UI thread.
                MyQtActivity.setAppProperty_Bool("isLoggedToGS", true);
                        }
        });
    }

    private static void onDisconnected() {
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("WordTangle: Android-MyGooglePlayGameServices", "onDisconnected()");
                isLoggedIn = false;
        MyQtActivity.setAppProperty_Bool("isLoggedToGS", false);
        }
        });
    }

    //----------------------------------------------------------------------
    public static void onStop() {
        // Nothing is released here; the static clients and login state remain as they are for the
        // next start.
        Log.d("WordTangle: Android-MyGooglePlayGameServices",
                "onStop(): disconnecting");
    }
    //----------------------------------------------------------------------
    //----------------------------------------------------------------------
    //----------------------------------------------------------------------
    public static void submitScore(String lDboard_string, int score) {
        // Scores are dropped silently while logged out; nothing is queued for later submission.
        if (isLoggedIn()){
            PlayGames.getLeaderboardsClient(MyQtActivity.m_instance)
                .submitScore(lDboard_string, score);
        }
    }

    public static void unLockAchivement(String achievement_string) {
        // Same rule as submitScore: an unlock requested while logged out is lost.
        if (isLoggedIn()){
            PlayGames.getAchievementsClient(MyQtActivity.m_instance)
                .unlock(achievement_string);
        }
    }

    public static void showAchievements() {
        if (isLoggedIn()){
            PlayGames.getAchievementsClient(MyQtActivity.m_instance)
                    .getAchievementsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(final Intent intent) {
                            // The intent arrives in a Task listener, so the screen is started from
                            // a posted UI runnable.
                            MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                                public void run () {
                                    MyQtActivity.m_instance.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                                }
                            });
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // The achievements label is passed as the details argument of the
                            // error message.
                            handleException(e, MyQtActivity.m_instance.getString(R.string.achievements));
                        }
                    });

        } else {
            // When logged out, a dialog with the achievements label and an OK button appears
            // instead of the screen, and no sign-in is attempted.
            MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MyQtActivity.setShowOkDialogFor(
                    "WordTangle",
                    MyQtActivity.m_instance.getResources().getString(R.string.achievements),
                    MyQtActivity.m_instance.getResources().getString(R.string.ok));
                }
            });
        }
    }

    // shows leaderboards
    public static void showLeaderboard(String lDboard_string) {

        if (isLoggedIn()){
            try{

                // An empty name opens the list of all leaderboards, and any other name opens that
                // single board. A null name throws here and only reaches the MAJOR FAILURE log
                // below.
                if (lDboard_string.length() > 0){

                    PlayGames.getLeaderboardsClient(MyQtActivity.m_instance)
                            .getLeaderboardIntent(lDboard_string)
                            .addOnSuccessListener(new OnSuccessListener<Intent>() {
                                @Override
                                public void onSuccess(final Intent intent) {
                                    MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                                        public void run () {
                                            // startActivityForResult can throw, for example when
                                            // no activity handles the intent. The exception is
                                            // only logged so that the UI runnable does not crash.
                                            try{
                                                MyQtActivity.m_instance.startActivityForResult(intent, RC_LEADERBOARD_UI);
                                            } catch (Exception e){
                                                Log.d("WordTangle: Android", "MyGooglePlayGameServices - FAILURE to showLeaderboard - onSuccess()");
                                            }
                                        }
                                    });
                                }
                            })

                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    handleException(e, MyQtActivity.m_instance.getString(R.string.leaderboards));
                                }
                            });

                } else {

                    // Same success and failure handling as the single-board branch, using the
                    // list-all intent.
                    PlayGames.getLeaderboardsClient(MyQtActivity.m_instance)
                            .getAllLeaderboardsIntent()
                            .addOnSuccessListener(new OnSuccessListener<Intent>() {
                                @Override
                                public void onSuccess(final Intent intent) {
                                    MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                                        public void run () {
                                            try{
                                                MyQtActivity.m_instance.startActivityForResult(intent, RC_LEADERBOARD_UI);
                                            } catch (Exception e){
                                                Log.d("WordTangle: Android", "MyGooglePlayGameServices - FAILURE to showLeaderboard - onSuccess()");
                                            }
                                        }
                                    });
                                }
                            })

                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    handleException(e, MyQtActivity.m_instance.getString(R.string.leaderboards));
                                }
                            });

                }
            } catch (Exception e) {
                // Only exceptions raised while starting the request are caught here; asynchronous
                // failures reach handleException through onFailure.
                Log.d("WordTangle: Android", "MyGooglePlayGameServices - MAJOR FAILURE to showLeaderboard");
            }
        } else {
            // Mirrors the logged-out dialog of showAchievements, using the leaderboards label.
            MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MyQtActivity.setShowOkDialogFor(
                    "WordTangle",
                    MyQtActivity.m_instance.getResources().getString(R.string.leaderboards),
                    MyQtActivity.m_instance.getResources().getString(R.string.ok));
                }
            });
        }
    }

    //----------------------------------------------------------------------
    //----------------------------------------------------------------------
    //----------------------------------------------------------------------
    public static void pushSave(String saveKey, String valueString, long progressValue, long playedTimeMillis) {

    // With cloud saves disabled the call returns at once, and setPushSaveReady is never called for
    // this key.
    if (!doCloudSave) return;

    try{

        mSnapshotsClient = PlayGames.getSnapshotsClient(MyQtActivity.m_instance);

        // logIn returns before any sign-in completes, so the open below is issued straight away
        // whether or not this branch ran.
        if (mSnapshotsClient == null){
            logIn();
        }

        // open with conflict policy 3
        mSnapshotsClient.open(saveKey, true, 3)
                .addOnCompleteListener(new OnCompleteListener< SnapshotsClient.DataOrConflict<Snapshot> >() {
            public void onComplete(Task< SnapshotsClient.DataOrConflict<Snapshot> > task) {
                if (task.isSuccessful()) {
                    Snapshot snapshot = task.getResult().getData();

                    //@ write data to the snapshot
                    SnapshotContents cont = snapshot.getSnapshotContents();
                    // Encoded with the platform default charset, the same charset fetchSave's new
                    // String uses to decode.
                    cont.writeBytes(valueString.getBytes());

                    //@ create the change operation
                    SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                        .setProgressValue(progressValue)
                        .setPlayedTimeMillis(playedTimeMillis)
                        .setDescription("Modified data at: " + Calendar.getInstance().getTime())
                        .build();

                    //@ Commit the operation
                    if(mSnapshotsClient != null){
                        // commitAndClose stores the contents together with the metadata change
                        // (progress, played time and a timestamped description), then closes the
                        // snapshot.
                        mSnapshotsClient.commitAndClose(snapshot, metadataChange)
                            .addOnCompleteListener(new OnCompleteListener< SnapshotMetadata >() {
                                public void onComplete(Task<SnapshotMetadata> task) {

                                    // Each push that reaches the open callback ends in exactly one
                                    // setPushSaveReady call. It reports true only here, and false
                                    // on a failed commit, a null client or a failed open.
                                    if (task.isSuccessful()) {
                                        SnapshotMetadata snapshotMetadata = task.getResult();
                                        Log.d("WordTangle: Android-MyGooglePlayGameServices", "pushSave-Completed_SUCCESS()");
                                        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    MyGooglePlayGameServices.setPushSaveReady(saveKey, true);
                                                                }
                                                                });
                                    } else {
                                        task.getException();
                                        Log.d("WordTangle: Android-MyGooglePlayGameServices", "pushSave-Completed_FAIL()");
                                        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    MyGooglePlayGameServices.setPushSaveReady(saveKey, false);
                                                                }
                                                                });
                                    }
                                }
                            });

                    } else {
                        Log.d("WordTangle: Android-MyGooglePlayGameServices", "pushSave-Completed_FAIL()");
                        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    MyGooglePlayGameServices.setPushSaveReady(saveKey, false);
                                                }
                                                });
                    }
                }
                else {
                    // opening failed; nothing is pushed
                    task.getException();
                    Log.d("WordTangle: Android-MyGooglePlayGameServices", "pushSave-Completed_FAIL()");
                    MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                MyGooglePlayGameServices.setPushSaveReady(saveKey, false);
                                            }
                                            });
                }
            }
        });


    } catch (Throwable e) {
        // Exceptions thrown while starting the push are only logged, and no setPushSaveReady call
        // reports them.
        Log.d("WordTangle: Android-MyGooglePlayGameServices", "Failed to pushSave.", e);
        return;
    }

}

    //----------------------------------------------------------------------

static public void fetchSave(String saveKey) {

    // With cloud saves disabled the call returns without calling setFetchSaveReady, so a caller
    // waiting for that callback gets none.
    if (!doCloudSave) return;

    try {
        mSnapshotsClient = PlayGames.getSnapshotsClient(MyQtActivity.m_instance);

        // With no client an empty result is reported at once, and the open below is still
        // attempted afterwards.
        if (mSnapshotsClient == null){
            logIn();
            Log.d("WordTangle: Android-MyGooglePlayGameServices", "mSnapshotsClient is null before fetchSave.");

            // report an empty fetch result
            MyQtActivity.m_instance.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                    MyGooglePlayGameServices.setFetchSaveReady(saveKey, "");
              }
            });

            Log.d("WordTangle: Android-MyGooglePlayGameServices", "fetchSave-Completed_FAIL()");

        }

        // open with conflict policy 4
        mSnapshotsClient.open(saveKey, true, 4)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // The failure still flows into continueWith, where getResult rethrows it.
                        Log.d("WordTangle: Android-MyGooglePlayGameServices", "Error while opening { Snapshot: " + saveKey + ", error: " + e + " }");

                        // report an empty fetch result
                        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                                MyGooglePlayGameServices.setFetchSaveReady(saveKey, "");
                          }
                        });
                    }
                })

                .continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>() {
                    @Override
                    public byte[] then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                        // Throws if the open failed; the error then reaches onComplete, whose
                        // catch only logs it, the empty result having been sent by onFailure.
                        Snapshot snapshot = task.getResult().getData();
                        try {
                            // readFully returns the whole contents, and that byte array becomes
                            // the task result handled in onComplete below.
                            return snapshot.getSnapshotContents().readFully();
                        } catch (IOException e) {
                            Log.d("WordTangle: Android-MyGooglePlayGameServices", "Error while reading Snapshot.", e);

                            // report an empty fetch result
                            MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                    MyGooglePlayGameServices.setFetchSaveReady(saveKey, "");
                              }
                            });

                            Log.d("WordTangle: Android-MyGooglePlayGameServices", "fetchSave-Completed_FAIL()");
                            // Returning null after reporting "" makes new String(null) throw in
                            // onComplete, whose catch only logs. As a result, the empty result is
                            // sent only once.
                            return null;

                        } finally {
                            // Runs after both the read and the IOException path, closing the
                            // snapshot without writing anything back.
                            mSnapshotsClient.discardAndClose(snapshot);
                        }
                    }

                }).addOnCompleteListener(new OnCompleteListener<byte[]>() {
                    public void onComplete(Task<byte[]> task) {

                        try {
                            // read the result here so a failed task is caught below
                            final String fetched = new String(task.getResult());

                            MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                    // Decoded with the platform default charset. A successful read
                                    // of an empty save arrives the same way as every failure path:
                                    // as an empty string.
                                    MyGooglePlayGameServices.setFetchSaveReady(saveKey, fetched);
                              }
                            });

                        Log.d("WordTangle: Android-MyGooglePlayGameServices", "fetchSave-Completed_SUCCESS()" + fetched);

                        } catch (Exception e) {
                            Log.d("WordTangle: Android-MyGooglePlayGameServices", "fetchSave-Completed_FAIL()", e);
                        }
                    }

                });

    } catch (Throwable e) {
        // Covers exceptions thrown while building the task chain; nothing further is sent to
        // setFetchSaveReady from here.
        Log.d("WordTangle: Android-MyGooglePlayGameServices", "Failed to fetchSave.", e);
    }
}

    //----------------------------------------------------------------------
static public void deleteSave(String saveKey) {

// Unlike push and fetch, deletion reports nothing to the native side, so its outcome appears only
// in the log.
if (!doCloudSave) return;

try{

        mSnapshotsClient = PlayGames.getSnapshotsClient(MyQtActivity.m_instance);

        if (mSnapshotsClient == null){
            logIn();
            Log.d("WordTangle: Android-MyGooglePlayGameServices", "mSnapshotsClient is null before deleteSave.");
        }

        // open with conflict policy 1
        mSnapshotsClient.open(saveKey, true, 1)
            .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // Only logs. The failed task still reaches continueWith, where getResult
                    // rethrows and the continuation fails with no listener attached.
                    Log.d("WordTangle: Android-MyGooglePlayGameServices", "Error while opening for deletion { Snapshot: " + saveKey + ", error: " + e + " }");
                }
            })

           .continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<String>>() {
                @Override
                public Task<String> then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                    // Because open creates missing keys, a key with no save is opened as a new
                    // snapshot, and that snapshot's metadata is then deleted.
                    Snapshot snapshot = task.getResult().getData();
                    SnapshotMetadata metadata = snapshot.getMetadata();

                    // Perform the delete
                    try {
                        // The delete task is returned from the continuation, but nothing reads
                        // that result; completion is handled by the listener attached here.
                        return mSnapshotsClient.delete(metadata)
                            .addOnCompleteListener(new OnCompleteListener<String>() {
                                @Override
                                public void onComplete(Task<String> task) {
                                    if (!task.isSuccessful()) {
                                        Log.d("WordTangle: Android-MyGooglePlayGameServices", "Error while deleting Snapshot.", task.getException());
                                        return;
                                    }
                                    // On success the result is the id of the deleted snapshot,
                                    // which is logged together with the key.
                                    String deletedId = task.getResult();
                                    Log.d("WordTangle: Android-MyGooglePlayGameServices", "deleteSave " + saveKey +" "+ deletedId + " - Done");
                                }
                            });
                    } catch (Exception e) {
                        Log.d("WordTangle: Android-MyGooglePlayGameServices", "Error while reading Snapshot for deletion." , e);
                    }
                    return null;
                }
            });

    } catch (Throwable e) {
        Log.d("WordTangle: Android-MyGooglePlayGameServices", "Failed to deleteSave.", e);
        return;
    }



}

//----------------------------------------------------------------------
    public static native void setFetchSaveReady(String key, String arr);


    /**
     * Declared native, like setFetchSaveReady, so the implementation lives in loaded native code.
     * Every call in this class posts it with runOnUiThread and passes the key with a success flag.
     */
    public static native void setPushSaveReady(String key, boolean success);


}
//----------------------------------------------------------------------
//----------------------------------------------------------------------
