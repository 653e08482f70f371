/* Stand-in for MapLibre's OnMapReadyCallback (the map renderer is not served here). */
package org.maplibre.android.maps;

public interface OnMapReadyCallback {
    void onMapReady(MapLibreMap map);
}
