package analytics

import android.content.Context
import com.google.firebase.crashlytics.FirebaseCrashlytics
import consent.ConsentChecker
import logging.AppLogger
import uk.gov.selrara.weather.android.gdpr.isPerformanceConsentGiven

/**
 * Records events and caught exceptions for crash reports; here they go to the log. Crash
 * collection follows consent.
 */
class EventLogger : ConsentChecker {

    fun logEvent(name: String, tags: Map<String, String?>) = AppLogger.info("%s %s", name, tags)

    fun logException(t: Throwable?) = AppLogger.error(t, "Recorded exception")

    /** Notes the screen now in front, for the reports that follow. */
    fun attach(context: Context?) = AppLogger.info("Screen %s", context?.javaClass?.simpleName)

    override fun check(context: Context) =
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(isPerformanceConsentGiven(context))
}
