package daily

import adapters.TextCellAdapter
import android.content.res.Resources
import android.view.View
import android.widget.TextView
import uk.gov.selrara.weather.android.model.day.DailySnapshotDay
import uk.gov.selrara.weather.android.model.warnings.Warning
import utils.TemperatureFormatter
import utils.WarningIcons
import utils.WeatherSymbols

/** A snapshot card's daily cells: the day, its symbol, day and night temperatures, and a warning badge. */
class DailyAdapter(private val resources: Resources) : TextCellAdapter<DailySnapshotDay>({ "" }) {
    // These setters don't redraw; call them before setFilterSteps, which does.
    private var fahrenheit = false
    private var title = ""
    private var warnings: List<Warning> = emptyList()
    private var onItemTap: ((Int) -> Unit)? = null

    /** Temperatures in Fahrenheit (the display mode's units). */
    fun setFahrenheit(fahrenheit: Boolean) {
        this.fahrenheit = fahrenheit
    }

    /** The place read out with each cell. */
    fun setTitle(title: String) {
        this.title = title
    }

    /** The warnings in force: a day they touch shows the badge of the most severe. */
    fun setWarnings(warnings: List<Warning>) {
        this.warnings = warnings
    }

    fun setFilterSteps(days: List<DailySnapshotDay>) {
        items = days
    }

    fun setOnItemTap(onItemTap: (Int) -> Unit) {
        this.onItemTap = onItemTap
    }

    override fun bind(view: View, item: DailySnapshotDay) {
        // The cell layout's root must be the TextView itself.
        val text = view as TextView
        // Replaces the base's empty text.
        text.text = "${item.dayShortName}\n${TemperatureFormatter.formatTemperature(item.dayActualTempCelsius, fahrenheit)}" +
            " / ${TemperatureFormatter.formatTemperature(item.nightActualTempCelsius, fahrenheit)}"
        // A warning touches the day when their spans overlap, with both ends inclusive.
        val warning = WarningIcons.highestWarning(warnings.filter { it.validFrom <= item.endOfDayMillis && it.validTo >= item.dateInMillis })
        // The symbol goes above the text and the badge to the right; no badge shows when no
        // warning touches the day.
        text.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(WeatherSymbols.drawableFor(item.dayWeatherSymbol), null),
            warning?.let { WarningIcons.iconFor(resources, it.warningLevel, false) }, null)
        text.contentDescription = "$title ${text.text}"
        // indexOf finds the first equal item, so with duplicate days the first one's index is
        // reported.
        text.setOnClickListener { onItemTap?.invoke(items.indexOf(item)) }
    }
}
