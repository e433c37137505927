/*
 * Creates one analytics wrapper on the first initAnalytics call and takes its client from
 * MyQtActivity.m_instance, which must be set by then; later calls keep the first wrapper.
 */
package org.qtproject.qt.android.bindings;

import com.google.firebase.analytics.FirebaseAnalytics;

public class MyAnalytics {
    public static MyAnalytics m_instance = null;
    public static FirebaseAnalytics mFirebaseAnalytics = null;

    public static void initAnalytics() {
        if (m_instance == null)
            m_instance = new MyAnalytics();
    }

    public MyAnalytics() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(MyQtActivity.m_instance);
    }
}
