// Stand-in for Firebase Performance Monitoring (not served): keeps the collection switch.
package com.google.firebase.perf;

/**
 * Stores the collection switch, but nothing here reads it.
 */
public class FirebasePerformance {

    private static final FirebasePerformance INSTANCE = new FirebasePerformance();
    private boolean collectionEnabled = true;

    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    public static com.google.firebase.perf.metrics.Trace startTrace(String name) {
        return new com.google.firebase.perf.metrics.Trace(name);
    }

    public void setPerformanceCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }
}
