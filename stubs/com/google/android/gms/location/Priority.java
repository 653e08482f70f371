/*
 * Stand-in for Google Play services location (com.google.android.gms:play-services-location): the
 * real fused provider talks to the Play services app, which is not on this host, and under
 * Robolectric it never answers. This one hands on to android.location.LocationManager. Only the
 * members the app calls.
 */
package com.google.android.gms.location;

public final class Priority {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
}
