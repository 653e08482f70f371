// Stand-in for Firebase Performance's trace (not served): times a span and logs it when stopped.
package com.google.firebase.perf.metrics;

import android.util.Log;

public class Trace {

    private final String name;
    private final long start = System.nanoTime();

    public Trace(String name) {
        this.name = name;
    }

    public void stop() {
        Log.i("FirebasePerf", name + " " + (System.nanoTime() - start) / 1_000_000 + " ms");
    }
}
