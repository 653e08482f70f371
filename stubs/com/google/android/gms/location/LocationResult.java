/*
 * Stand-in for Google Play services location (com.google.android.gms:play-services-location): the
 * real fused provider talks to the Play services app, which is not on this host, and under
 * Robolectric it never answers. This one hands on to android.location.LocationManager. Only the
 * members the app calls.
 */
package com.google.android.gms.location;

import android.location.Location;
import java.util.List;

public final class LocationResult {
    private final List<Location> locations;

    private LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public static LocationResult create(List<Location> locations) {
        return new LocationResult(locations);
    }

    /** The newest location, or null. */
    public Location getLastLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }
}
