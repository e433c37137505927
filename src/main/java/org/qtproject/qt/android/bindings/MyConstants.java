package org.qtproject.qt.android.bindings;

/**
 * Both values are compile-time constants, so any code that branches on them is fixed when the app
 * is built.
 */
public class MyConstants {
    // Ads start only once the user has given consent (see MyCMP).
    public static final boolean DO_CHECK_FOR_CONSENT = true;
    // MyQtActivity keeps the screen on while the game runs.
    public static final boolean DO_REQUIRE_KEEP_SCREEN_ON = true;
}
