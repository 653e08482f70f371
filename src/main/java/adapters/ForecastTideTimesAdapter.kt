package adapters

import uk.gov.selrara.weather.android.model.TideTime

/** High and low waters: event, time and height. */
class ForecastTideTimesAdapter : TextCellAdapter<TideTime>({
    "${it.event}\n${it.dateTime?.let { _ -> hour(it.getDateTimeInMillis(), null) } ?: "-"}\n${it.height?.let { h -> "${h}m" } ?: "-"}"
}) {
    // A null list shows no cells rather than failing.
    fun setTideTimes(tideTimes: List<TideTime>?) {
        items = tideTimes.orEmpty()
    }
}
