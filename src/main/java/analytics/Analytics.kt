/*
 * Sends usage events to Firebase Analytics and turns its collection on or off by the user's
 * performance consent. Static calls build a Bundle of parameters and log it with the activity or
 * the application context. The instance's check is the consent switch, and Builder collects text
 * parameters that track passes on to the map-based logEvent.
 */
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
            // The screen class is the activity's simple class name, so each screen view names both
            // the given screen and the activity showing it.
            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, activity.javaClass.simpleName)
            FirebaseAnalytics.getInstance(activity).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params)
        }

        @JvmStatic
        fun logEvent(name: String) = FirebaseAnalytics.getInstance(SelraRaApplication.getAppContext()).logEvent(name, null)

        @JvmStatic
        fun setUserProperty(name: String, value: String) =
            FirebaseAnalytics.getInstance(SelraRaApplication.getAppContext()).setUserProperty(name, value)

        /** An event with its parameters: whole numbers and decimals as numbers, the rest as text. */
        @JvmStatic
        fun logEvent(name: String, params: Map<String, *>) {
            val bundle = Bundle()
            // Types other than Int and Double fall to text: 3 goes in as an Int, 0.5 as a Double,
            // and 2L and true as the strings "2" and "true". A null value is put as a null string.
            for ((key, value) in params) when (value) {
                is Int -> bundle.putInt(key, value)
                is Double -> bundle.putDouble(key, value)
                else -> bundle.putString(key, value?.toString())
            }
            FirebaseAnalytics.getInstance(SelraRaApplication.getAppContext()).logEvent(name, bundle)
        }

        /** An event with the parameters put in [params]. */
        @JvmStatic
        fun track(name: String, params: Builder) = logEvent(name, params.params)
    }

    /** Event parameters, put in a chain. */
    class Builder {
        val params = HashMap<String, String?>()

        /**
         * Returns the same builder so calls chain, and putting a key again replaces its earlier
         * value.
         */
        fun put(key: String, value: String?) = apply { params[key] = value }
    }
}
