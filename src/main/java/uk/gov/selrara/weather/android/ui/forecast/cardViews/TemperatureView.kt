/*
 * Row that shows a day's high and low temperatures and, when a time step is given, the weather
 * type for that moment. bindTemperatures formats both temperatures in the unit set in preferences
 * and builds one content description that starts with the weather type when there is one.
 * pickWeatherType chooses between the day's day and night weather type by comparing sunrise and
 * sunset with the start of the time step.
 */
package uk.gov.selrara.weather.android.ui.forecast.cardViews

import uk.gov.selrara.weather.android.databinding.TemperatureBinding
import utils.TemperatureFormatter
import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import preferences.PreferencesManager
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.model.day.ForecastDay
import uk.gov.selrara.weather.android.model.timestep.ForecastTimeStep

class TemperatureView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    // Layout
    val binding = TemperatureBinding.inflate(LayoutInflater.from(context))

    /**
     * Both temperatures show "-" until bindTemperatures is called.
     */
    init {
        addView(binding.root)

        binding.highTemperature.text = "-"
        binding.lowTemperature.text = "-"
    }

    private fun pickWeatherType(day: ForecastDay, timeStep: ForecastTimeStep): String? {
        val sunriseBeforeOrDuringMillis = day.sunRiseDateTimeInMillis <= timeStep.dateTimeStartInMillis
        val sunsetBeforeOrDuringMillis = day.sunSetDateTimeInMillis <= timeStep.dateTimeStartInMillis
        // The night type is used only when both sunrise and sunset are at or before the step
        // start. With sunrise at 06:00 and sunset at 18:00, a 19:00 step uses the night type,
        // while a 05:00 step fails both checks and uses the day type.
        val useNight = sunriseBeforeOrDuringMillis && sunsetBeforeOrDuringMillis
        if (useNight) {
            return day.nightWeatherType
        } else {
            return day.dayWeatherType
        }
    }

    fun bindTemperatures(day: ForecastDay, optionalTimeStep: ForecastTimeStep?, mResources: Resources, mPreferences: PreferencesManager) {
        val sb = StringBuilder()
        // With no time step, the weather type view is not touched and the description contains
        // only the temperatures.
        if (optionalTimeStep != null) {
            val weatherType = pickWeatherType(day, optionalTimeStep)
            if (weatherType != null) {
                // The weather type and a comma are put in front of the content description, so
                // screen readers hear the type before the temperatures.
                sb.append(weatherType).append(",")
                binding.weatherType.text = weatherType
                binding.weatherType.visibility = View.VISIBLE
            } else {
                binding.weatherType.visibility = View.INVISIBLE
            }
        }

        val useFahrenheit = mPreferences.usesFahrenheit()

        // The high comes from the day temperature and the low from the night temperature. The
        // display text has no unit, while the description below includes the unit.
        binding.highTemperature.text = TemperatureFormatter.formatTemperature(day.dayActualTempCelsius, useFahrenheit)
        binding.lowTemperature.text = TemperatureFormatter.formatTemperature(day.nightActualTempCelsius, useFahrenheit)
        binding.temperatureContainer.contentDescription = sb.append(
            mResources.getString(
                R.string.today_high_and_low_temperature,
                TemperatureFormatter.formatTemperatureWithUnit(day.dayActualTempCelsius, useFahrenheit),
                TemperatureFormatter.formatTemperatureWithUnit(day.nightActualTempCelsius, useFahrenheit)
            )
        )
    }
}
