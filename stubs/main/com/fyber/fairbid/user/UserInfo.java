// Stand-in for the ad network's user info: keeps the consent values it is given.
package com.fyber.fairbid.user;

import android.content.Context;

public class UserInfo {
    public static Boolean gdprConsent = null;
    public static Boolean lgpdConsent = null;

    public static void setGdprConsent(boolean consent, Context context) {
        gdprConsent = consent;
    }

    public static void setLgpdConsent(boolean consent, Context context) {
        lgpdConsent = consent;
    }
}
