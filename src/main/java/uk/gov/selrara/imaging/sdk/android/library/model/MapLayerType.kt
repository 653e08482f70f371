package uk.gov.selrara.imaging.sdk.android.library.model

import androidx.annotation.ArrayRes
import uk.gov.selrara.weather.android.R

/**
 * The map layers, each with its parameter in the map layer API's paths, the weather it shows
 * (logged as the layer type) and its legend's typed array (0 for none).
 */
enum class MapLayerType(private val param: String, val weatherType: String, @ArrayRes val legendConfig: Int) {
    RAINFALL_FORECAST("total_precipitation_rate", "rain", R.array.legend_config_rainfall_forecast),
    RAINFALL_OBSERVATIONS("rainfall_radar", "rain", R.array.legend_config_rainfall_observations),
    TEMPERATURE("temperature", "temperature", R.array.legend_config_temperature),
    /**
     * 0 means no legend array, so hasLegend is false for pressure.
     */
    PRESSURE_FORECAST("mean_sea_level_pressure", "pressure", 0),
    CLOUD_COVER("cloud_amount_total", "cloud", R.array.legend_config_cloud),
    /**
     * Cloud and rain shares the rainfall forecast's legend.
     */
    CLOUD_AND_RAIN("cloud_and_rain", "cloud_and_rain", R.array.legend_config_rainfall_forecast);

    /**
     * Gives the API path's name, which differs from the enum name.
     */
    fun toParam(): String = param

    fun hasLegend(): Boolean = legendConfig != 0
}
