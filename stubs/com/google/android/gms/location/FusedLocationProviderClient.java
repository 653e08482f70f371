/*
 * Stand-in for Google Play services location (com.google.android.gms:play-services-location): the
 * real fused provider talks to the Play services app, which is not on this host, and under
 * Robolectric it never answers. This one hands on to android.location.LocationManager. Only the
 * members the app calls.
 */
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private final LocationManager manager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** High accuracy asks the GPS provider, anything else the network provider. */
    @SuppressLint("MissingPermission")
    public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        LocationListener listener = new LocationListener() {
            private int updates;

            @Override
            public void onLocationChanged(android.location.Location location) {
                if (++updates >= request.maxUpdates) removeLocationUpdates(callback);
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }
        };
        listeners.put(callback, listener);
        String provider = request.priority == Priority.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        // Only the minimum interval reaches LocationManager; intervalMillis goes unused here.
        manager.requestLocationUpdates(provider, request.minUpdateIntervalMillis, 0f, listener, looper);
        if (request.durationMillis != Long.MAX_VALUE) {
            new Handler(looper).postDelayed(() -> removeLocationUpdates(callback), request.durationMillis);
        }
    }

    public void removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) manager.removeUpdates(listener);
    }
}
