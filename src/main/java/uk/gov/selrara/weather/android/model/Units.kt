/*
 * Holds unit labels for wind speed, gust, wind direction and temperature, which Gson fills from
 * the JSON keys named on each field.
 */
package uk.gov.selrara.weather.android.model

import com.google.gson.annotations.SerializedName

class Units {
    /**
     * A field stays null when its key is missing from the JSON.
     */
    @SerializedName("wind_speed_10m")
    var windSpeed: String? = null

    @SerializedName("wind_gust_speed_10m")
    var gustSpeed: String? = null

    @SerializedName("wind_direction_from_10m")
    var windDirection: String? = null

    @SerializedName("screen_temperature")
    var temperature: String? = null

}
