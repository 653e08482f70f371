/*
 * Collects distinct weather symbols and whole-number temperatures from daily or hourly forecast
 * steps. It writes each set into an ad Bundle as one joined string, and ForecastAdData extends it
 * with further keys.
 */
package uk.gov.selrara.weather.android.model.ads

import util.SetUtils

import android.os.Bundle

import uk.gov.selrara.weather.android.model.day.DailySnapshotDay
import uk.gov.selrara.weather.android.model.timestep.ForecastTimeStep

open class SnapshotAdData(
    val weather: LinkedHashSet<Int>,
    val temperature: LinkedHashSet<Int>
) :
    AdData {
    override fun addToBundle(bundle: Bundle) {
        bundle.putString(EXTRA_WEATHER, SetUtils.join(weather, AdData.SEPARATOR))
        bundle.putString(EXTRA_TEMPERATURE, SetUtils.join(temperature, AdData.SEPARATOR))
    }

    companion object {
        const val EXTRA_WEATHER = "wx"
        const val EXTRA_TEMPERATURE = "temp"

        @JvmStatic
        fun fromDaily(steps: List<DailySnapshotDay>): SnapshotAdData {
            // LinkedHashSet drops repeats but keeps first-seen order, so the joined output follows
            // the step order.
            val weather = LinkedHashSet<Int>()
            val temperature = LinkedHashSet<Int>()
            for (step in steps) {
                // Null symbols or temperatures are skipped, and an empty step list yields two
                // empty sets.
                step.dayWeatherSymbol?.let { weather.add(it) }
                step.nightWeatherSymbol?.let { weather.add(it) }
                // Temperatures are converted with toInt before adding, so values that convert to
                // the same whole number keep one entry.
                step.dayActualTempCelsius?.let { temperature.add(it.toInt()) }
                step.nightActualTempCelsius?.let { temperature.add(it.toInt()) }
            }
            return SnapshotAdData(weather, temperature)
        }

        @JvmStatic
        fun fromHourly(steps: List<ForecastTimeStep>): SnapshotAdData {
            val weather = LinkedHashSet<Int>()
            val temperature = LinkedHashSet<Int>()
            for (step in steps) {
                step.weatherSymbol?.let { weather.add(it) }
                step.actualTempCelsius?.let { temperature.add(it.toInt()) }
            }
            return SnapshotAdData(weather, temperature)
        }
    }
}
