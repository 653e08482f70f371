package uk.gov.selrara.weather.android.model

import hb.c_2

/**
 * Each unit string starts as null and stays null unless set, so callers must handle it.
 */
class Units {
    @c_2("wind_speed_10m")
    var windSpeed: String? = null

    @c_2("wind_gust_speed_10m")
    var gustSpeed: String? = null

    @c_2("wind_direction_from_10m")
    var windDirection: String? = null

    @c_2("screen_temperature")
    var temperature: String? = null

}
