package adapters

import uk.gov.selrara.weather.android.model.timestep.ForecastTimeStep

/** The UV index of each time step. */
class ForecastUvAdapter(timezone: String?) : TextCellAdapter<ForecastTimeStep>({
    "${hour(it.dateTimeStartInMillis, timezone)}\nUV ${it.uvRating ?: "-"}"
}) {
    // Setting items redraws the whole list.
    fun setTimeSteps(steps: List<ForecastTimeStep>) {
        items = steps
    }
}
