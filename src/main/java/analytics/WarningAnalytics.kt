package analytics

/** Analytics of the warning screens. */
object WarningAnalytics {

    /** A warning was opened from [source] (push, map, list, home screen...). */
    @JvmStatic
    fun logWarningViewed(source: String?, level: String?, summary: String?) =
        Analytics.logEvent("warning_viewed", mapOf("source" to source, "warning_level" to level, "summary" to summary))
}
