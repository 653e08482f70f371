/* Stand-in for MapLibre's FillLayer (the map renderer can't run here): keeps its properties and filter. */
package org.maplibre.android.style.layers;

import org.maplibre.android.style.expressions.Expression;

public class FillLayer extends Layer {
    private Expression filter;

    public FillLayer(String id, String sourceId) {
        super(id, sourceId);
    }

    public FillLayer withProperties(PropertyValue<?>... values) {
        setProperties(values);
        return this;
    }

    public void setFilter(Expression filter) {
        this.filter = filter;
    }

    public Expression getFilter() {
        return filter;
    }
}
