package timesteps

import org.joda.time.DateTime
import uk.gov.selrara.weather.android.model.warnings.Warning
import utils.DateUtils

/** Picks the warnings of one time step of the warnings map. */
object WarningFilter {

    /** The warnings in force at some moment of the UK day of [time]. */
    @JvmStatic
    fun warningsAt(warnings: List<Warning>, time: Long): List<Warning> = warnings.filter {
        // Warnings lacking either end are left out before isForDay sees them. The day is taken in
        // DateUtils.ZONE.
        it.validFromDateTime != null && it.validToDateTime != null && it.isForDay(DateTime(time, DateUtils.ZONE))
    }
}
