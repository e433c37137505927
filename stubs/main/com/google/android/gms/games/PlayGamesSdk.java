// Stand-in for the game services' SDK (not served by the registry, and the services themselves are
// not rebuilt): the player counts as signed in, and everything is kept in memory.
package com.google.android.gms.games;

import android.content.Context;

public class PlayGamesSdk {
    public static boolean initialized = false;

    public static void initialize(Context context) {
        initialized = true;
    }
}
