package hourly

import adapters.TextCellAdapter
import android.content.res.Resources
import android.view.View
import android.widget.TextView
import uk.gov.selrara.weather.android.model.timestep.ForecastTimeStep
import utils.TemperatureFormatter
import utils.WeatherSymbols

/** A snapshot card's hourly cells: the hour, its weather symbol and temperature. */
class HourlyAdapter(private val resources: Resources) : TextCellAdapter<ForecastTimeStep>({ "" }) {
    // These setters don't redraw; call them before setFilterSteps, which does.
    private var fahrenheit = false
    private var title = ""

    /** Temperatures in Fahrenheit (the display mode's units). */
    fun setFahrenheit(fahrenheit: Boolean) {
        this.fahrenheit = fahrenheit
    }

    /** The summary read out with each cell. */
    fun setTitle(title: String) {
        this.title = title
    }

    fun setFilterSteps(steps: List<ForecastTimeStep>) {
        items = steps
    }

    override fun bind(view: View, item: ForecastTimeStep) {
        val text = view as TextView
        // Replaces the base's empty text; the layout root must be a TextView.
        text.text = "${hour(item.dateTimeStartInMillis, null)}\n${TemperatureFormatter.formatTemperature(item.actualTempCelsius, fahrenheit)}"
        text.setCompoundDrawablesWithIntrinsicBounds(0, WeatherSymbols.drawableFor(item.weatherSymbol), 0, 0)
        // The read-out starts with the title, then the hour and the temperature.
        text.contentDescription = "$title ${text.text}"
    }
}
