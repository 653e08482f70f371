/*
 * Stand-in for MapLibre's MapLibreMap (the map renderer can't run here). It keeps the style, the
 * camera and the listeners the code adds, loads a style at once (calling back on the main thread),
 * tells the camera-idle listeners after each camera change, and answers feature queries from the
 * point sources of the layers asked about.
 */
package org.maplibre.android.maps;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.android.style.sources.Source;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.Point;

public final class MapLibreMap {
    /** How near (in pixels) to a point feature a query finds it. */
    private static final float QUERY_RADIUS = 24f;

    private final MapView view;
    private final List<OnCameraIdleListener> idleListeners = new ArrayList<>();
    private final List<OnMapClickListener> clickListeners = new ArrayList<>();
    private CameraPosition camera = new CameraPosition.Builder().build();
    private Style style;

    MapLibreMap(MapView view) {
        this.view = view;
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapClickListener {
        boolean onMapClick(LatLng point);
    }

    public void setStyle(Style.Builder builder, Style.OnStyleLoaded callback) {
        // The URI is never fetched, so the style starts empty; MapLibre calls back only after
        // loading it.
        style = new Style(builder);
        new Handler(Looper.getMainLooper()).post(() -> callback.onStyleLoaded(style));
    }

    public Style getStyle() {
        return style;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setCameraPosition(CameraPosition position) {
        camera = position;
        // Idle listeners run at once here; MapLibre runs them after the camera settles.
        for (OnCameraIdleListener listener : new ArrayList<>(idleListeners)) listener.onCameraIdle();
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    public void addOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListeners.add(listener);
    }

    public void removeOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListeners.remove(listener);
    }

    public void addOnMapClickListener(OnMapClickListener listener) {
        clickListeners.add(listener);
    }

    /** The point features of the given layers' sources drawn near the screen point. */
    public List<Feature> queryRenderedFeatures(PointF point, String... layerIds) {
        List<Feature> found = new ArrayList<>();
        if (style == null) return found;
        Projection projection = getProjection();
        for (String layerId : layerIds) {
            Layer layer = style.getLayer(layerId);
            Source source = layer == null ? null : style.getSource(layer.getSourceId());
            if (!(source instanceof GeoJsonSource)) continue;
            for (Feature feature : ((GeoJsonSource) source).querySourceFeatures(null)) {
                if (!(feature.geometry() instanceof Point)) continue;
                Point p = (Point) feature.geometry();
                PointF at = projection.toScreenLocation(new LatLng(p.latitude(), p.longitude()));
                if (Math.hypot(at.x - point.x, at.y - point.y) <= QUERY_RADIUS) found.add(feature);
            }
        }
        return found;
    }
}
