package adapters

import android.view.View
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.model.timestep.ForecastTimeStep
import uk.gov.selrara.weather.android.ui.forecast.ForecastWindDirectionView

/** Wind speed and gust (in the chosen unit, mph or km/h) of each time step, with an arrow for its direction. */
class ForecastWindAdapter(timezone: String?) : TextCellAdapter<ForecastTimeStep>({
    "${hour(it.dateTimeStartInMillis, timezone)}\n${speed(it.windSpeedMS)}\n${speed(it.windGustMS)}"
}) {
    // This layout must still hold cell_text for the base text, as well as the wind_direction view.
    override val layout = R.layout.item_forecast_wind

    override fun bind(view: View, item: ForecastTimeStep) {
        view.findViewById<ForecastWindDirectionView>(R.id.wind_direction).setDirection(item.windDirection)
    }

    fun setTimeSteps(steps: List<ForecastTimeStep>) {
        items = steps
    }

    companion object {
        /**
         * Converts from m/s: times 3.6 for km/h, else times 2.23694 for mph. For example, 10 m/s
         * shows 36 or 22. A null speed shows a dash.
         */
        private fun speed(ms: Double?) = ms?.let {
            // The unit is read on each call, so a change shows at the next bind.
            Math.round(it * if (SelraRaApplication.appComponent.preferencesManager.windSpeedUnit() == "km/h") 3.6 else 2.23694).toString()
        } ?: "-"
    }
}
