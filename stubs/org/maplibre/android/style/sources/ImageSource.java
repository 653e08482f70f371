/* Stand-in for MapLibre's ImageSource (the map renderer can't run here): keeps its corners and its image. */
package org.maplibre.android.style.sources;

import android.graphics.Bitmap;

import org.maplibre.android.geometry.LatLngQuad;

public class ImageSource extends Source {
    private final LatLngQuad quad;
    private Bitmap image;

    public ImageSource(String id, LatLngQuad quad, Bitmap image) {
        super(id);
        this.quad = quad;
        this.image = image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }
}
