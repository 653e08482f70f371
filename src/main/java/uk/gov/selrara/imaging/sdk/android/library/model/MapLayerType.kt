package uk.gov.selrara.imaging.sdk.android.library.model

/** The map layers, each with its parameter in the map layer API's paths. */
enum class MapLayerType(private val param: String) {
    RAINFALL_FORECAST("total_precipitation_rate"),
    RAINFALL_OBSERVATIONS("rainfall_radar"),
    TEMPERATURE("temperature"),
    PRESSURE_FORECAST("mean_sea_level_pressure"),
    CLOUD_COVER("cloud_amount_total"),
    CLOUD_AND_RAIN("cloud_and_rain");

    fun toParam(): String = param
}
