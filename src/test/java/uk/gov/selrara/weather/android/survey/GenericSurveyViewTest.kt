/*
 * Checks GenericSurveyView against survey offers written into the FirebaseRemoteConfig defaults.
 * offer() stores a JSON object whose start is a day ago and whose end is endsIn from now.
 * surveyView() builds a new view and binds it to FirebaseSurveyConfig.current(). Because every
 * surveyView() call starts from a fresh view, building a second one is how the tests show that a
 * dismissed or taken survey is remembered outside the view.
 */
package uk.gov.selrara.weather.android.survey

import analytics.AnalyticsTracker
import analytics.LongRangeTracker
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.time.Duration
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.config.FirebaseSurveyConfig

/** The long-range screen's survey card, bound to the survey remote config offers. */
@RunWith(RobolectricTestRunner::class)
class GenericSurveyViewTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * trimMargin removes the indentation up to the bar, but the line break stays inside the JSON,
     * where it is plain whitespace between fields.
     */
    private fun offer(url: String, endsIn: Duration) = FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf(
        FirebaseSurveyConfig.SURVEY_KEY to """{"url":"$url","startDate":"${Instant.now().minus(Duration.ofDays(1))}",
            |"endDate":"${Instant.now().plus(endsIn)}","title":"How do you use long-range forecasts?"}""".trimMargin()))

    private fun surveyView() = GenericSurveyView(activity, null).apply {
        bindSurvey(FirebaseSurveyConfig.current(), LongRangeTracker(AnalyticsTracker.getInstance()))
    }

    @Test
    fun enabledSurveyShowsAndOnceDismissedStaysHidden() {
        offer("https://survey.example/long-range", Duration.ofDays(7))
        val view = surveyView()
        assertEquals(View.VISIBLE, view.visibility)
        assertEquals("How do you use long-range forecasts?", view.findViewById<TextView>(R.id.title).text.toString())

        view.findViewById<View>(R.id.dismiss).performClick()
        assertEquals(View.GONE, view.visibility)
        // A freshly bound view also stays hidden, so the dismissal is recorded outside the view
        // instance.
        assertEquals(View.GONE, surveyView().visibility)
    }

    @Test
    fun takingTheSurveyOpensItsPageOnceAndAnEndedSurveyIsNotOffered() {
        offer("https://survey.example/second", Duration.ofDays(7))
        surveyView().findViewById<View>(R.id.take_survey).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://survey.example/second", opened.dataString)
        // Once its page has been opened, the same offer is hidden on a new view, just as after a
        // dismissal.
        assertEquals(View.GONE, surveyView().visibility)

        // Duration.ofDays(-1).plusHours(1) is minus 23 hours, so this offer's end date is already
        // 23 hours in the past and the offer has ended.
        offer("https://survey.example/third", Duration.ofDays(-1).plusHours(1))
        assertEquals(View.GONE, surveyView().visibility)
    }
}
