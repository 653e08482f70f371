package uk.gov.selrara.imaging.sdk.android.library.model

/** The map layers, each with its parameter in the map layer API's paths. */
enum class MapLayerType(private val param: String) {
    RAINFALL_FORECAST("rainfall_forecast"),
    RAINFALL_OBSERVATIONS("rainfall_observations"),
    TEMPERATURE("temperature"),
    PRESSURE_FORECAST("pressure_forecast"),
    CLOUD_COVER("cloud_cover"),
    CLOUD_AND_RAIN("cloud_and_rain");

    fun toParam(): String = param
}
