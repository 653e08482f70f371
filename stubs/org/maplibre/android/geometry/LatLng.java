/* Stand-in for MapLibre's LatLng (the map renderer is not served here): a latitude and longitude. */
package org.maplibre.android.geometry;

public class LatLng {
    private final double latitude;
    private final double longitude;

    /**
     * There is no range check here, while MapLibre's LatLng rejects a NaN or out-of-range
     * latitude.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
