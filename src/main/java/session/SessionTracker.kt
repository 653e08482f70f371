package session

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * The app session: TabNavActivity counts a new one on a fresh launch and ends it whenever the
 * screen leaves the foreground.
 */
object SessionTracker {

    @JvmStatic
    fun stop(context: Context) = FirebaseAnalytics.getInstance(context).logEvent("session_stop", null)
}
