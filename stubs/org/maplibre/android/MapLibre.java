/* Stand-in for MapLibre's MapLibre (the map renderer can't run here): the one instance the maps start with. */
package org.maplibre.android;

import android.content.Context;

public final class MapLibre {
    private static MapLibre instance;

    private MapLibre() {
    }

    public static synchronized MapLibre getInstance(Context context) {
        if (instance == null) instance = new MapLibre();
        return instance;
    }
}
