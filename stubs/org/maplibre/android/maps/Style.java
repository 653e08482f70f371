/*
 * Stand-in for MapLibre's Style (the map renderer can't run here): it keeps the sources, layers and
 * images the code adds, in order, and nothing is drawn.
 */
package org.maplibre.android.maps;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.sources.Source;

public class Style {
    private final List<Layer> layers = new ArrayList<>();
    private final List<Source> sources = new ArrayList<>();
    private final Map<String, Bitmap> images = new HashMap<>();

    Style(Builder builder) {
    }

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }

    public static class Builder {
        private String uri;

        public Builder fromUri(String uri) {
            this.uri = uri;
            return this;
        }
    }

    public List<Layer> getLayers() {
        return new ArrayList<>(layers);
    }

    public List<Source> getSources() {
        return new ArrayList<>(sources);
    }

    public Layer getLayer(String id) {
        for (Layer layer : layers) if (layer.getId().equals(id)) return layer;
        return null;
    }

    public Source getSource(String id) {
        for (Source source : sources) if (source.getId().equals(id)) return source;
        return null;
    }

    /** Like the renderer, refuses a second layer or source with an id already in the style. */
    public void addLayer(Layer layer) {
        // This throws IllegalStateException, where MapLibre throws CannotAddLayerException
        // (CannotAddSourceException for sources), so code catching those never sees it.
        if (getLayer(layer.getId()) != null) throw new IllegalStateException("Layer " + layer.getId() + " already exists");
        layers.add(layer);
    }

    public void addSource(Source source) {
        if (getSource(source.getId()) != null) throw new IllegalStateException("Source " + source.getId() + " already exists");
        sources.add(source);
    }

    public boolean removeLayer(String id) {
        return layers.remove(getLayer(id));
    }

    /** A source still used by a layer stays, as in the renderer. */
    public boolean removeSource(String id) {
        for (Layer layer : layers) if (id.equals(layer.getSourceId())) return false;
        return sources.remove(getSource(id));
    }

    public Bitmap getImage(String id) {
        return images.get(id);
    }

    public void addImage(String id, Bitmap image) {
        images.put(id, image);
    }
}
