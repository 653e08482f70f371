/*
 * Writes a warning level and its warning types into an ad Bundle, both lowercased with the device
 * locale.
 */
package uk.gov.selrara.weather.android.model.ads

import android.os.Bundle

import java.util.Locale
import java.util.stream.Collectors

class WarningsAdData(val warningLevel: String, private val warningTypes: List<String>) :
    AdData {
    override fun addToBundle(bundle: Bundle) {
        bundle.putString(EXTRA_WARNING_LEVEL, warningLevel.lowercase(Locale.getDefault()))
        // Types are joined with spaces and lowercased, then each space becomes ", "; for [Rain,
        // Ice] this gives "rain, ice".
        bundle.putString(
            EXTRA_WARNING_TYPE,
            warningTypes.stream().collect(Collectors.joining(" "))
                .lowercase(Locale.getDefault()).replace(" ", ", ")
        )
    }

    companion object {
        const val EXTRA_WARNING_LEVEL = "warning_level"
        const val EXTRA_WARNING_TYPE = "warning_type"
    }
}
