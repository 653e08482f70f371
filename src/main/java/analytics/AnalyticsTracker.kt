package analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/** The analytics instance the screens' trackers send their events through. */
class AnalyticsTracker(private val context: Context) {

    fun logEvent(name: String, params: Bundle) = FirebaseAnalytics.getInstance(context).logEvent(name, params)
}
