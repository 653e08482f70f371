package consent

import android.content.Context
import com.google.firebase.perf.FirebasePerformance
import uk.gov.selrara.weather.android.gdpr.isPerformanceConsentGiven

/**
 * Performance monitoring, collected only with consent to performance cookies.
 */
class PerformanceTracker : ConsentChecker {

    /**
     * Turned off as well as on, so withdrawing consent stops collection.
     */
    override fun check(context: Context) =
        FirebasePerformance.getInstance().setPerformanceCollectionEnabled(isPerformanceConsentGiven(context))
}
