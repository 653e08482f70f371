package analytics

import android.os.Bundle

/** Events of the videos tab. */
class VideosAnalytics(private val tracker: AnalyticsTracker) {

    /**
     * The count goes as a number, not as text.
     */
    fun trackVideosLoaded(count: Int) = tracker.logEvent("videos_loaded", Bundle().apply { putInt("count", count) })
}
