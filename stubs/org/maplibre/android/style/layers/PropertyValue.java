/* Stand-in for MapLibre's PropertyValue (the map renderer can't run here): a named layer property. */
package org.maplibre.android.style.layers;

public class PropertyValue<T> {
    public final String name;
    public final T value;

    public PropertyValue(String name, T value) {
        this.name = name;
        this.value = value;
    }
}
