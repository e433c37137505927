// Stand-in for the analytics service: logEvent logs and keeps each event.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    public static final List<Pair<String, Bundle>> events = new ArrayList<>();
    private static FirebaseAnalytics instance = null;

    public static FirebaseAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new FirebaseAnalytics();
        return instance;
    }

    /**
     * Stores each event in events rather than sending it; names are unchecked.
     */
    public void logEvent(String name, Bundle params) {
        Log.d("FirebaseAnalytics", name + " " + params);
        events.add(new Pair<>(name, new Bundle(params)));
    }
}
