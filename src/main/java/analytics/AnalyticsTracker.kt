package analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/** The app-wide analytics events (component `analyticsTracker`); the screens' trackers send theirs through logEvent. */
class AnalyticsTracker(private val context: Context) {

    fun trackMountainRegionOpened(geohash: String, region: String?) =
        track("mountain_region_opened", "geohash" to geohash, "region" to region)

    fun trackLocationSaved(geohash: String) = track("location_saved", "geohash" to geohash)

    private fun track(event: String, vararg params: Pair<String, String?>) {
        val bundle = Bundle()
        params.forEach { (key, value) -> bundle.putString(key, value) }
        FirebaseAnalytics.getInstance(context).logEvent(event, bundle)
    }


    fun logEvent(name: String, params: Bundle) = FirebaseAnalytics.getInstance(context).logEvent(name, params)
}
