/*
 * Tests FeedbackView inside a LinearLayout wrapper whose child 0 is a plain View, with the card
 * inserted at index 1 and the wrapper set as the activity's content. answer() inflates a new card,
 * starts it at ACTION_ENJOYING_THE_APP and taps the given buttons, idling the main looper for two
 * seconds after each tap. The shadow package manager decides whether a store or mail app exists.
 * When nothing resolves, the card shows a dialog message instead of starting anything. handle()
 * registers an app.example activity for an intent so that it resolves and is started.
 */
package uk.gov.selrara.weather.android.tabnav.weather

import analytics.AnalyticsTracker
import analytics.LongRangeTracker
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.time.Duration
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.config.FirebaseSurveyConfig
import uk.gov.selrara.weather.android.survey.GenericSurveyView

/** The dashboard's feedback card, placed in its wrapper as WeatherFragment does. */
@RunWith(RobolectricTestRunner::class)
class FeedbackViewTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * The placeholder View keeps index 0 taken, so childCount falling back to 1 shows that the
     * card removed itself.
     */
    private val wrapper = LinearLayout(activity).apply {
        addView(View(activity))
        activity.setContentView(this)
    }

    /** Starts the card on "Enjoying the app?" and taps the two answers given, letting each step fade in. */
    private fun answer(vararg buttons: Int): FeedbackView {
        // Inflated with attachToRoot false, so present() runs before the card is placed in the
        // wrapper.
        val card = activity.layoutInflater.inflate(R.layout.feedback, wrapper, false) as FeedbackView
        card.present(FeedbackView.ReviewAction.ACTION_ENJOYING_THE_APP)
        wrapper.addView(card, 1)
        for (button in buttons) {
            card.findViewById<View>(button).performClick()
            // Two seconds of looper time is what the tests allow for each step's fade-in.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        }
        return card
    }

    /**
     * The resolver applies only to an intent matching the registered one, so the test builds the
     * same intent the card is expected to send.
     */
    private fun handle(intent: Intent) = shadowOf(activity.packageManager).addResolveInfoForIntent(intent,
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "app.example"; name = "app.example.Main" } })

    private fun latestDialogMessage() =
        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun rateTheAppOpensTheStoreOrSaysNoneCan() {
        val card = answer(R.id.positive_button)
        assertEquals(activity.getString(R.string.feedback_title_rate_the_app), card.findViewById<TextView>(R.id.title).text.toString())
        card.findViewById<View>(R.id.positive_button).performClick()
        assertEquals(1, wrapper.childCount)
        // Null because nothing resolves the store intent yet; the card falls back to the dialog
        // checked next.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(activity.getString(R.string.feedback_no_store_message), latestDialogMessage())

        val store = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=uk.gov.selrara.weather.android"))
        handle(store)
        // The first positive tap answers yes to enjoying the app and shows rate the app; the
        // second tap opens the now-resolvable store intent.
        answer(R.id.positive_button, R.id.positive_button)
        assertEquals(store.data, shadowOf(activity).nextStartedActivity.data)
    }

    @Test
    fun tellUsWhyWritesAnEmailOrSaysNoneCan() {
        // Negative then positive moves from enjoying the app to the tell-us-why step and accepts
        // it; with no mail app registered, only a dialog appears.
        answer(R.id.negative_button, R.id.positive_button)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(activity.getString(R.string.feedback_no_email_message), latestDialogMessage())

        // Uri.fromParts builds the mailto URI, which must match the card's intent for this
        // resolver to apply.
        handle(Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "appfeedback@forecast.example", null)))
        answer(R.id.negative_button, R.id.positive_button)
        val email = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, email.action)
        assertEquals("Rate this App feedback", email.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun aSurveyTakenOnTheCardIsNotOfferedOnTheLongRangeScreen() {
        // Sets a survey that started a day ago and ends seven days from now, so it is live when
        // the card shows.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf(FirebaseSurveyConfig.SURVEY_KEY to
            """{"url":"https://survey.example/app","startDate":"${Instant.now().minus(Duration.ofDays(1))}","endDate":"${Instant.now().plus(Duration.ofDays(7))}"}"""))
        val card = activity.layoutInflater.inflate(R.layout.feedback, wrapper, false) as FeedbackView
        card.present(FeedbackView.ReviewAction.ACTION_SURVEY)
        wrapper.addView(card, 1)
        card.findViewById<View>(R.id.positive_button).performClick()
        assertEquals("https://survey.example/app", shadowOf(activity).nextStartedActivity.dataString)

        val longRange = GenericSurveyView(activity, null)
        longRange.bindSurvey(FirebaseSurveyConfig.current(), LongRangeTracker(AnalyticsTracker.getInstance()))
        // A long-range view bound after the card's tap stays hidden, so taking the survey on the
        // card is recorded where the long-range view reads it.
        assertEquals(View.GONE, longRange.visibility)
    }
}
