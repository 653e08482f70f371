// Stand-in for Firebase Analytics (not served): events go to the log while collection is enabled.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Writes user properties and events to the log under the tag FA while collection is enabled.
 * Nothing is uploaded, unlike Firebase, which sends them to its servers.
 */
public final class FirebaseAnalytics {

    public static final class Event {
        public static final String SCREEN_VIEW = "screen_view";
    }

    public static final class Param {
        public static final String SCREEN_CLASS = "screen_class";
        public static final String SCREEN_NAME = "screen_name";
    }

    private static FirebaseAnalytics instance;
    private boolean collectionEnabled = true;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void setUserProperty(String name, String value) {
        if (collectionEnabled) {
            Log.i("FA", "user property " + name + " = " + value);
        }
    }

    public void logEvent(String name, Bundle params) {
        if (collectionEnabled) {
            Log.i("FA", name + " " + params);
        }
    }
}
