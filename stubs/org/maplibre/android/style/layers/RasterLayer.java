/* Stand-in for MapLibre's RasterLayer (the map renderer can't run here): draws its image source. */
package org.maplibre.android.style.layers;

public class RasterLayer extends Layer {
    public RasterLayer(String id, String sourceId) {
        super(id, sourceId);
    }
}
