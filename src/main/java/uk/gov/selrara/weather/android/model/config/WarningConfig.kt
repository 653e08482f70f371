/*
 * Gson model of warning config, holding per-level display colours and a day count that stays 0
 * when absent.
 */
package uk.gov.selrara.weather.android.model.config

import com.google.gson.annotations.SerializedName

class WarningConfig {
    var warnings: Warnings? = null
    @field:SerializedName("warning_forecast_days")
    var warningForecastDays: Int = 0

    class Warnings {
        var display: WarningsColours? = null
    }
}
