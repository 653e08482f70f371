/* Stand-in for MapLibre's GeoJsonSource (the map renderer can't run here): keeps its features. */
package org.maplibre.android.style.sources;

import java.util.ArrayList;
import java.util.List;

import org.maplibre.android.style.expressions.Expression;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.FeatureCollection;

public class GeoJsonSource extends Source {
    private final FeatureCollection features;

    public GeoJsonSource(String id, FeatureCollection features) {
        super(id);
        this.features = features;
    }

    /** All features: the stand-in applies no filter. */
    public List<Feature> querySourceFeatures(Expression filter) {
        return features.features() == null ? new ArrayList<>() : new ArrayList<>(features.features());
    }
}
