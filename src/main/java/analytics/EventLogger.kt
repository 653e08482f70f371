package analytics

import android.content.Context
import com.google.firebase.crashlytics.FirebaseCrashlytics
import consent.ConsentChecker
import logging.AppLogger
import uk.gov.selrara.weather.android.gdpr.isPerformanceConsentGiven
import uk.gov.selrara.weather.android.model.warnings.WarningsParams

/**
 * Records events and caught exceptions for crash reports; here they go to the log. Crash
 * collection follows consent.
 */
class EventLogger : ConsentChecker {

    /**
     * The tags are logged as the map's text form, null values included.
     */
    fun logEvent(name: String, tags: Map<String, String?>) = AppLogger.info("%s %s", name, tags)

    /** How loading the warning of a tapped push ended: success, notFound or networkError. */
    fun logWarningLoad(result: String, params: WarningsParams) =
        logEvent("warning_load", mapOf("result" to result, "warningId" to params.warningId, "warningLevel" to params.warningLevel))

    fun logException(t: Throwable?) = AppLogger.error(t, "Recorded exception")

    /** Notes the screen now in front, for the reports that follow. */
    fun attach(context: Context?) = AppLogger.info("Screen %s", context?.javaClass?.simpleName)

    /**
     * Crash collection follows performance consent, as analytics and performance monitoring do.
     */
    override fun check(context: Context) =
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(isPerformanceConsentGiven(context))
}
