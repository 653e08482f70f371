package consent

import android.content.Context
import android.preference.PreferenceManager
import uk.gov.selrara.weather.android.gdpr.isPerformanceConsentGiven

/** Whether the user's consent choices (TCF string, performance consent) changed since the last look. */
class ConsentState(private val context: Context) {

    /**
     * Taken at construction, so the first hasChanged compares against the state at that time.
     */
    private var last = snapshot()

    fun hasChanged(): Boolean {
        val now = snapshot()
        val changed = now != last
        // Each call resets the baseline, so one change is reported once.
        last = now
        return changed
    }

    /**
     * A missing TC string joins as "null", so a missing string and a set one compare unequal.
     */
    private fun snapshot() =
        PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_TCString", null) + "|" +
            isPerformanceConsentGiven(context)
}
