/*
 * Stand-in for Google Play services location (com.google.android.gms:play-services-location): the
 * real fused provider talks to the Play services app, which is not on this host, and under
 * Robolectric it never answers. This one hands on to android.location.LocationManager. Only the
 * members the app calls.
 */
package com.google.android.gms.location;

public final class LocationRequest {
    final int priority;
    final long intervalMillis;
    long durationMillis = Long.MAX_VALUE;
    int maxUpdates = Integer.MAX_VALUE;
    long minUpdateIntervalMillis;

    private LocationRequest(int priority, long intervalMillis) {
        this.priority = priority;
        this.intervalMillis = intervalMillis;
        this.minUpdateIntervalMillis = intervalMillis;
    }

    public static final class Builder {
        private final LocationRequest request;

        public Builder(int priority, long intervalMillis) {
            request = new LocationRequest(priority, intervalMillis);
        }

        /** Updates stop this long after the request. */
        public Builder setDurationMillis(long durationMillis) {
            request.durationMillis = durationMillis;
            return this;
        }

        public Builder setMaxUpdates(int maxUpdates) {
            request.maxUpdates = maxUpdates;
            return this;
        }

        public Builder setMinUpdateIntervalMillis(long minUpdateIntervalMillis) {
            request.minUpdateIntervalMillis = minUpdateIntervalMillis;
            return this;
        }

        public LocationRequest build() {
            return request;
        }
    }
}
