/*
 * Holds the forecast days of an hourly snapshot and trims their time steps to those still ahead.
 */
package uk.gov.selrara.weather.android.model

import uk.gov.selrara.weather.android.model.day.ForecastDay
import uk.gov.selrara.weather.android.model.timestep.ForecastTimeStep

class HourlySnapshot : Snapshot() {
    lateinit var days: List<ForecastDay>
    var weatherSummary: String? = null
    var precipitationProbabilityThreshold: Int? = null
    /**
     * Only steps starting strictly after now survive. Each day's timeSteps is replaced by its
     * trimmed list, so the days are changed in place as well as flattened into the result.
     */
    fun filterSteps(): List<ForecastTimeStep> {
        val result = mutableListOf<ForecastTimeStep>()
        val now = System.currentTimeMillis()
        days.forEach { day ->
            val resultDay = mutableListOf<ForecastTimeStep>()
            day.timeSteps.forEach { step ->
                if (step.dateTimeStartInMillis > now) {
                    resultDay.add(step)
                }
            }
            day.timeSteps = resultDay
            result.addAll(resultDay)
        }
        return result
    }
}
