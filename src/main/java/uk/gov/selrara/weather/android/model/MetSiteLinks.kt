/*
 * Holds a site's link URLs; the three lateinit ones throw if read before being set, while
 * mountainForecastWeb may stay null.
 */
package uk.gov.selrara.weather.android.model

import com.google.gson.annotations.SerializedName

class MetSiteLinks {
    @SerializedName("snapshot")
    lateinit var hourlySnapshotUrl: String

    @SerializedName("daily_snapshot")
    lateinit var dailySnapshotUrl: String

    @SerializedName("detailed_forecast")
    lateinit var forecastUrl: String

    @SerializedName("mountain_forecast_web")
    var mountainForecastWeb: String? = null
}
