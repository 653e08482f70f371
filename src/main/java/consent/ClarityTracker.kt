package consent

import android.content.Context
import com.microsoft.clarity.Clarity
import com.microsoft.clarity.ClarityConfig
import uk.gov.selrara.weather.android.gdpr.isPerformanceConsentGiven

/**
 * Session recordings: started the first time consent to performance cookies is found, paused
 * while it is withdrawn.
 */
class ClarityTracker : ConsentChecker {

    /**
     * Set only when initialize reports success; until then, pause and resume are skipped.
     */
    private var started = false

    override fun check(context: Context) {
        if (!isPerformanceConsentGiven(context)) {
            if (started) Clarity.pause()
        } else if (started) {
            Clarity.resume()
        } else {
            // If initialize fails, the next check with consent tries again.
            started = Clarity.initialize(context, ClarityConfig(PROJECT_ID))
        }
    }

    private companion object {
        const val PROJECT_ID = "selrara-weather-android"
    }
}
