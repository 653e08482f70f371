package analytics

import android.os.Bundle

/** The events of a beach forecast's safety panel. */
class BeachSafetyAnalytics(private val tracker: AnalyticsTracker) {

    /**
     * Expanded and collapsed carry no parameters.
     */
    fun trackExpanded() = tracker.logEvent("beach_safety_expanded", Bundle())

    fun trackCollapsed() = tracker.logEvent("beach_safety_collapsed", Bundle())

    /** A tap on one of the panel's buttons. */
    fun trackAction(event: BeachSafetyEvent) = tracker.logEvent("beach_safety_action", Bundle().apply { putString("action", event.name) })

    /**
     * The entry names are sent as the action value, so renaming one changes the logged data.
     */
    @Suppress("EnumEntryName")
    enum class BeachSafetyEvent { rnli_beach_tool, rnli_float_to_live, rip_current, tide_times, call_999, beach_safety_tips_10 }
}
