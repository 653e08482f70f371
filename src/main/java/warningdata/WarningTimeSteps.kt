package warningdata

import org.joda.time.DateTime
import org.joda.time.Days
import uk.gov.selrara.weather.android.model.MetLocation
import uk.gov.selrara.weather.android.model.warnings.Warning
import uk.gov.selrara.weather.android.model.warnings.WarningComparator
import uk.gov.selrara.weather.android.model.warnings.WarningWithLocations
import uk.gov.selrara.weather.android.model.warnings.Warnings
import utils.DateUtils

/**
 * The warnings last loaded, the rules that match them to places (a warning covers the unitary
 * authorities named in its areas) and the days of the warnings map.
 */
class WarningTimeSteps {

    @Volatile
    private var warnings: List<Warning> = emptyList()

    fun save(warnings: Warnings) {
        this.warnings = warnings.warnings.orEmpty()
    }

    /** A warning of the last load by id, or null when it is not among them. */
    fun getWarning(id: String?): Warning? = warnings.firstOrNull { it.warningId == id }

    /** The warnings map is part of every build of the app. */
    fun isWarningMapEnabled(): Boolean = true

    /** The most severe first, then the earliest to start. */
    fun prioritise(warnings: List<Warning>): List<Warning> = warnings.sortedWith(WarningComparator.warningComparator())

    fun filterByArea(areaId: String?, warnings: List<Warning>): List<Warning> = warnings.filter { covers(it, areaId) }

    fun getLocationsForWarning(warning: Warning, locations: List<MetLocation>?): List<MetLocation> =
        locations.orEmpty().filter { covers(warning, it.unitaryAuthority) }

    /** Each warning with the locations it covers, none for some. */
    fun attachLocations(warnings: List<Warning>, locations: Set<MetLocation>): List<WarningWithLocations> =
        warnings.mapTo(ArrayList()) { WarningWithLocations(it, getLocationsForWarning(it, locations.toList())) }

    /** The warnings that cover at least one of [locations], each with those it covers. */
    fun filterByAlertTypes(warnings: List<Warning>, locations: Set<MetLocation>): List<WarningWithLocations> =
        attachLocations(warnings, locations).filterTo(ArrayList()) { it.locations.isNotEmpty() }

    /** [location] when one of [warnings] covers it, else nothing. */
    fun getAffectedLocations(location: MetLocation, warnings: List<Warning>): List<MetLocation> =
        if (warnings.any { covers(it, location.unitaryAuthority) }) listOf(location) else emptyList()

    private fun covers(warning: Warning, areaId: String?) =
        areaId != null && warning.areas.orEmpty().any { it.equals(areaId, ignoreCase = true) }

    companion object {

        /** The warnings not yet ended. */
        @JvmStatic
        fun filterWarnings(warnings: List<Warning>): List<Warning> =
            System.currentTimeMillis().let { now -> warnings.filterTo(ArrayList()) { it.validTo > now } }

        /**
         * The start of each UK day from today to the last day a warning touches; today alone when
         * none lasts beyond it.
         */
        @JvmStatic
        fun generateTimeSteps(warnings: List<Warning>): List<Long> {
            val today = DateTime.now(DateUtils.ZONE).withTimeAtStartOfDay()
            val lastDay = warnings.mapNotNull { it.validToDateTime?.withZone(DateUtils.ZONE)?.withTimeAtStartOfDay() }.maxOrNull()
            val days = if (lastDay == null || lastDay.isBefore(today)) 0 else Days.daysBetween(today, lastDay).days
            return (0..days).map { today.plusDays(it).millis }
        }
    }
}
