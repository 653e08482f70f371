/* Stand-in for MapLibre's PropertyFactory (the map renderer can't run here): the layer properties the app sets. */
package org.maplibre.android.style.layers;

import org.maplibre.android.style.expressions.Expression;

/**
 * Only these five properties, with one argument type each; MapLibre's also accepts expressions for
 * each.
 */
public final class PropertyFactory {
    private PropertyFactory() {
    }

    public static PropertyValue<Expression> iconImage(Expression value) {
        return new PropertyValue<>("icon-image", value);
    }

    public static PropertyValue<Boolean> iconAllowOverlap(Boolean value) {
        return new PropertyValue<>("icon-allow-overlap", value);
    }

    public static PropertyValue<Boolean> iconIgnorePlacement(Boolean value) {
        return new PropertyValue<>("icon-ignore-placement", value);
    }

    public static PropertyValue<String> fillColor(String value) {
        return new PropertyValue<>("fill-color", value);
    }

    public static PropertyValue<Float> fillOpacity(Float value) {
        return new PropertyValue<>("fill-opacity", value);
    }
}
