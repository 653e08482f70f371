/*
 * Holds the days of a daily snapshot, gives the days still relevant now and pushes a timezone id
 * into every day.
 */
package uk.gov.selrara.weather.android.model

import android.text.format.DateUtils
import uk.gov.selrara.weather.android.model.day.DailySnapshotDay

class DailySnapshot : Snapshot() {
    /**
     * Must be set before either method is called, or lateinit access throws.
     */
    lateinit var days: List<DailySnapshotDay>
    fun filterSteps(): List<DailySnapshotDay> {
        val result = mutableListOf<DailySnapshotDay>()
        val oneHourAhead = System.currentTimeMillis() + DateUtils.HOUR_IN_MILLIS
        days.forEach { day ->
            if (day.endOfDayMillis > oneHourAhead) {
                result.add(day)
            }
        }
        return result
    }

    fun setTimezoneId(timezoneId: String?) {
        days.forEach {
            it.setTimezoneId(timezoneId)
        }
    }
}
