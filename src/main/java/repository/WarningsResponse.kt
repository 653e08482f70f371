package repository

import org.maplibre.geojson.FeatureCollection
import uk.gov.selrara.weather.android.model.warnings.Warnings

/** What the warnings feed answers, as the warnings map uses it. */
object WarningsResponse {

    /** The warnings and their areas as GeoJSON features (the same answer read twice). */
    class WarningsData(val warnings: Warnings, val featureCollection: FeatureCollection)
}
