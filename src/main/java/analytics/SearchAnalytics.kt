/*
 * Logs one of two Firebase Analytics events, for a recent search or a search result. Each event
 * carries the picked place's name under the location key.
 */
package analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/** The search screen's analytics: which kind of row the user picked. */
class SearchAnalytics(private val context: Context) {

    fun trackSavedLocationSelected(locationName: String) = track("search_recent_selected", locationName)

    fun trackSearchResultSelected(locationName: String) = track("search_result_selected", locationName)

    private fun track(event: String, locationName: String) =
        FirebaseAnalytics.getInstance(context).logEvent(event, Bundle().apply { putString("location", locationName) })
}
