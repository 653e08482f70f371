package managers

import uk.gov.selrara.weather.android.model.MetLocation
import uk.gov.selrara.weather.android.model.warnings.Warning

/** Picks the warnings that cover a location. */
class WarningsManager {
    /** The warnings whose areas name the location's unitary authority. */
    fun getApplicableWarnings(location: MetLocation, warnings: List<Warning>): List<Warning> =
        warnings.filter { warning -> warning.areas.orEmpty().any { it.equals(location.unitaryAuthority, ignoreCase = true) } }
}
