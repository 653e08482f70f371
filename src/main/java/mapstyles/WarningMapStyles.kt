package mapstyles

import java.util.Locale
import org.maplibre.android.maps.Style
import org.maplibre.android.style.expressions.Expression
import org.maplibre.android.style.layers.FillLayer
import org.maplibre.android.style.layers.PropertyFactory
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.FeatureCollection

/** The warnings map's base style and its warning areas: one fill layer per level. */
object WarningMapStyles {

    private const val STYLE_BASE = "https://maps.consumer-digital.api.selrara.gov.uk/styles/"
    private const val SOURCE_ID = "warnings-source"

    /** The fill colour of each level, drawn in this order (red on top). */
    @JvmField
    val LEVEL_COLOURS = linkedMapOf("YELLOW" to "#FFEB3B", "AMBER" to "#FFA000", "RED" to "#D32F2F")

    /** The base map [mapStyle] (light, dark...), in its dark variant or not, with place labels or not. */
    @JvmStatic
    fun styleUrl(mapStyle: String, dark: Boolean, labels: Boolean): String =
        STYLE_BASE + mapStyle + (if (dark) "-dark" else "") + (if (labels) "" else "-nolabels") + ".json"

    /** Adds the warning areas as a source and a fill layer per level; the layers by id. */
    @JvmStatic
    fun addWarningLayers(features: FeatureCollection, style: Style): HashMap<String, FillLayer> {
        style.addSource(GeoJsonSource(SOURCE_ID, features))
        val layers = HashMap<String, FillLayer>()
        for ((level, colour) in LEVEL_COLOURS) {
            val layer = FillLayer("warnings-layer-" + level.lowercase(Locale.UK), SOURCE_ID)
                .withProperties(PropertyFactory.fillColor(colour), PropertyFactory.fillOpacity(0.5f))
            style.addLayer(layer)
            layers[layer.id] = layer
        }
        return layers
    }

    /** Keeps on the layer [layerId] the areas of its level among the warnings [ids]. */
    @JvmStatic
    fun warningFilter(layerId: String, ids: List<String>): Expression = Expression.all(
        Expression.eq(Expression.get("warningLevel"), Expression.literal(layerId.substringAfterLast('-').uppercase(Locale.UK))),
        Expression.`in`(Expression.get("warningId"), Expression.literal(ids.toTypedArray<Any>())))
}
