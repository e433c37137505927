// Stand-in for the game services' answer to a sign-in check.
package com.google.android.gms.games;

public class AuthenticationResult {
    private final boolean authenticated;

    public AuthenticationResult(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }
}
