/*
 * Sends each survey event with source dashboard through AnalyticsTracker.trackSurvey, so a
 * completion logs as survey_taken.
 */
package analytics

/** The dashboard feedback card's survey events. */
class FeedbackTracker(private val tracker: AnalyticsTracker) {

    fun trackSurveyShown() = tracker.trackSurvey("dashboard", "shown")

    fun trackSurveyCompleted() = tracker.trackSurvey("dashboard", "taken")

    fun trackSurveyDismissed() = tracker.trackSurvey("dashboard", "dismissed")
}
