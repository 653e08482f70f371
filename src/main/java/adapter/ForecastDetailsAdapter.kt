/*
 * Fills each forecast time step's cell with three lines of detail chosen by the selected filter
 * tab, and overwrites the text that the base class's describe set just before. New steps and a new
 * tab both rebind the whole list, with each hour shown in the given zone.
 */
package adapter

import adapters.TextCellAdapter
import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.model.timestep.ForecastTimeStep
import utils.TemperatureFormatter

/**
 * The details of each time step, by the filter tab picked: 0 rain and feels-like temperature,
 * 1 humidity and visibility, 2 pressure.
 */
class ForecastDetailsAdapter(private val timezone: String?) : TextCellAdapter<ForecastTimeStep>({ it.toString() }) {
    private var filter = 0

    // Any filter other than 0 or 1 shows pressure rounded to whole hPa, so 1013.6 becomes 1014
    // hPa. A missing humidity, visibility or rain value shows as a dash, and humidity 85 shows as
    // 85%.
    override fun bind(view: android.view.View, item: ForecastTimeStep) {
        val hour = hour(item.dateTimeStartInMillis, timezone)
        view.findViewById<android.widget.TextView>(uk.gov.selrara.weather.android.R.id.cell_text).text = when (filter) {
            0 -> "$hour\n${item.precipitationProbability ?: "-"}\n${TemperatureFormatter.formatTemperature(item.feelsLikeTempCelsius, SelraRaApplication.appComponent.preferencesManager.usesFahrenheit())}"
            1 -> "$hour\n${item.humidity?.let { "$it%" } ?: "-"}\n${item.visibility ?: "-"}"
            else -> "$hour\n${item.pressureHPA?.let { "${Math.round(it)} hPa" } ?: "-"}"
        }
    }

    fun setTimeSteps(steps: List<ForecastTimeStep>) {
        items = steps
    }

    fun setFilter(filter: Int) {
        this.filter = filter
        notifyDataSetChanged()
    }
}
