/*
 * Stand-in for MapLibre's Projection (the map renderer can't run here): a flat projection around
 * the camera target, 256 pixels to 360 degrees at zoom 0, doubling with each zoom level.
 */
package org.maplibre.android.maps;

import android.graphics.PointF;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.geometry.LatLng;

public class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    /**
     * Both axes share one scale; MapLibre's Web Mercator stretches latitude toward the poles.
     */
    private double degreesPerPixel() {
        return 360.0 / (256.0 * Math.pow(2, camera.zoom));
    }

    public PointF toScreenLocation(LatLng point) {
        double dpp = degreesPerPixel();
        return new PointF((float) (width / 2.0 + (point.getLongitude() - camera.target.getLongitude()) / dpp),
                (float) (height / 2.0 - (point.getLatitude() - camera.target.getLatitude()) / dpp));
    }

    public LatLng fromScreenLocation(PointF point) {
        double dpp = degreesPerPixel();
        return new LatLng(camera.target.getLatitude() - (point.y - height / 2.0) * dpp,
                camera.target.getLongitude() + (point.x - width / 2.0) * dpp);
    }
}
