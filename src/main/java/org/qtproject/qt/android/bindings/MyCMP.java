/*
 * Reads and writes the ads consent stored in private preferences named MyCMP. When consent is
 * already stored, getConsent only sets doInitAds_ConsentGiven. Otherwise it posts a yes/no dialog
 * to the UI thread, and yes stores consent, sets the flag and calls MyFyber.initAds.
 */
package org.qtproject.qt.android.bindings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Consent for ads: asked once, then kept in the app's preferences until revoked.
 */
public class MyCMP {
    public static boolean doInitAds_ConsentGiven = false;

    /**
     * Every caller reads the same preferences file, so a stored answer outlives the activity and
     * the process.
     */
    private static SharedPreferences preferences() {
        return MyQtActivity.m_instance.getSharedPreferences("MyCMP", Context.MODE_PRIVATE);
    }

    public static void getConsent() {
        if (preferences().getBoolean("consentGiven", false)) {
            doInitAds_ConsentGiven = true;
            return;
        }
        // A dialog needs the UI thread; ads start only when the user says yes.
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            public void run() {
                // No has a null listener, so nothing is stored and the next getConsent call asks
                // again.
                new AlertDialog.Builder(MyQtActivity.m_instance)
                        .setMessage(R.string.consent_question)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                            preferences().edit().putBoolean("consentGiven", true).apply();
                            doInitAds_ConsentGiven = true;
                            MyFyber.initAds();
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .show();
            }
        });
    }

    public static void revokeConsent() {
        preferences().edit().remove("consentGiven").apply();
    }
}
