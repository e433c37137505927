// Stand-in for the game services' sign-in client: the player counts as signed in unless a test sets
// signedIn to false; each sign-in request is counted.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    public static boolean signedIn = true;
    public static int signInRequests = 0;

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(signedIn));
    }

    public Task<AuthenticationResult> signIn() {
        signInRequests++;
        return isAuthenticated();
    }
}
