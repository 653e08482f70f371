/* Stand-in for MapLibre's LatLngQuad (the map renderer can't run here): the corners an image covers. */
package org.maplibre.android.geometry;

public class LatLngQuad {
    public final LatLng topLeft, topRight, bottomRight, bottomLeft;

    public LatLngQuad(LatLng topLeft, LatLng topRight, LatLng bottomRight, LatLng bottomLeft) {
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomRight = bottomRight;
        this.bottomLeft = bottomLeft;
    }
}
