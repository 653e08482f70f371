package analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import consent.ConsentChecker
import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.gdpr.isPerformanceConsentGiven

/**
 * Usage analytics: static calls send events; the instance switches collection by consent.
 */
class Analytics : ConsentChecker {

    override fun check(context: Context) =
        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(isPerformanceConsentGiven(context))

    companion object {

        @JvmStatic
        fun trackScreen(activity: Activity, screenName: String) {
            val params = Bundle()
            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, activity.javaClass.simpleName)
            FirebaseAnalytics.getInstance(activity).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params)
        }

        @JvmStatic
        fun logEvent(name: String) = FirebaseAnalytics.getInstance(SelraRaApplication.getAppContext()).logEvent(name, null)
    }
}
