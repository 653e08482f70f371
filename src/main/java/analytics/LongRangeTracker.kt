/*
 * Implements the survey callbacks by logging survey_ events with source long_range. It logs the
 * screen's own actions as long_range_ events, such as long_range_card_clicked, through the shared
 * AnalyticsTracker.
 */
package analytics

/** The long-range screen's events, among them those of its survey invitation. */
class LongRangeTracker(private val tracker: AnalyticsTracker) : PinpointSettings {

    override fun onSurveyShown() = tracker.trackSurvey("long_range", "shown")

    override fun onSurveyDismissed() = tracker.trackSurvey("long_range", "dismissed")

    override fun onSurveyTaken() = tracker.trackSurvey("long_range", "taken")

    fun trackScrolledToBottom() = tracker.trackLongRange("scrolled_to_bottom")
    fun trackInfoOpened() = tracker.trackLongRange("info_opened")
    fun trackClick() = tracker.trackLongRange("card_clicked")
}
