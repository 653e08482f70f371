/*
 * Picks the active warnings that cover one location and splits them by start time against the
 * current clock. A warning whose validFrom is at or before now goes to primary, and a later one
 * goes to fallback. A null warnings list yields two empty lists.
 */
package uk.gov.selrara.weather.android.tabnav.weather

import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.model.MetLocation
import uk.gov.selrara.weather.android.model.warnings.Warnings

/** The warnings of one location. */
object WarningData {

    /** [primary]: in force now; [fallback]: starting later. */
    class WarningsPair(val primary: List<uk.gov.selrara.weather.android.model.warnings.Warning>, val fallback: List<uk.gov.selrara.weather.android.model.warnings.Warning>)

    fun forLocation(location: MetLocation, warnings: Warnings): WarningsPair {
        val rules = SelraRaApplication.appComponent.warningTimeSteps
        /**
         * Coverage is tested by asking for the covered locations of a one-item list and keeping
         * the warning when any come back.
         */
        val covering = warnings.warnings.orEmpty().filter { rules.getLocationsForWarning(it, listOf(location)).isNotEmpty() }
        val now = System.currentTimeMillis()
        return WarningsPair(covering.filter { it.validFrom <= now }, covering.filter { it.validFrom > now })
    }
}
