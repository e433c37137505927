package org.qtproject.qt.android.bindings;

public class MyGoogleInApp {
    public static MyGoogleInApp m_instance = null;
    public static BillingDataSource billingDataSource = null;

    /**
     * Repeat calls keep one instance and renew only a missing or destroyed data source.
     */
    public static void initGoogleInApp() {
        if (m_instance == null)
            m_instance = new MyGoogleInApp();
        refreshBillingDataSource();
    }

    /**
     * A destroyed data source has ended its connection, so a new one is made for the current
     * activity.
     */
    public static void refreshBillingDataSource() {
        if (billingDataSource == null || billingDataSource.isDestroyed())
            billingDataSource = new BillingDataSource(MyQtActivity.m_instance);
    }
}
