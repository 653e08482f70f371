package uk.gov.selrara.weather.android.ui.forecast

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.ViewFlipper
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.gdpr.clearConsentCache
import uk.gov.selrara.weather.android.testing.ApiStandIn

/** The forecast accuracy card against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccuracyMetricCardViewTest {
    @get:Rule
    val api = ApiStandIn()
    /**
     * Built once per test instance, so every test starts with a new activity.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Before
    fun start() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("accuracy_survey_enabled" to true))
        // commit writes synchronously, so the value is stored before any card is built. The last
        // test writes 0 under the same key to keep the card hidden.
        activity.getSharedPreferences("OTT_stand_in", Context.MODE_PRIVATE).edit().putInt("C0002", 1).commit()
        // Called after each write to the preference, here and in the last test, before any card is
        // built.
        clearConsentCache()
    }

    /** As a layout's tag is built: the (Context, AttributeSet) constructor, then onFinishInflate. */
    private fun card() = AccuracyMetricCardView(activity, Robolectric.buildAttributeSet().build()).also {
        // onFinishInflate is protected on View. It is made accessible and invoked directly because
        // no inflater calls it here.
        View::class.java.getDeclaredMethod("onFinishInflate").apply { isAccessible = true }.invoke(it)
        activity.setContentView(it)
    }

    private fun rateAndGiveReason(card: AccuracyMetricCardView, reason: String) {
        // The location and geohash are set first so they travel with the rating, as the asserts on
        // the sent body show.
        card.setLocation("Exeter", "gcj8ru")
        card.findViewById<View>(R.id.fourth_option_button).performClick()
        card.findViewById<EditText>(R.id.reason_input).setText(reason)
        card.findViewById<View>(R.id.submit_button).performClick()
    }

    @Test
    fun ratingAndReasonReachTheSurveyApi() {
        val card = card()
        assertEquals(View.VISIBLE, card.visibility)
        rateAndGiveReason(card, "Rain came two hours early ")
        val deadline = System.currentTimeMillis() + 20000
        // The submission arrives off the test thread, so the server is polled for up to 20
        // seconds.
        while (api.server.surveys().isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)

        val body = JsonParser.parseString(api.server.surveys().single()).asJsonObject
        assertEquals(4, body["rating"].asInt)
        assertEquals("Exeter", body["location"].asString)
        assertEquals("gcj8ru", body["geohash"].asString)
        // The trailing space of the typed reason is gone from the sent feedback.
        assertEquals("Rain came two hours early", body["feedback"].asString)
        // After a successful send the flipper shows child 2. A rejected reason leaves it on child
        // 1.
        assertEquals(2, card.findViewById<ViewFlipper>(R.id.view_flipper).displayedChild)
        // A card built after the send stays hidden.
        assertEquals(View.GONE, card().visibility)
    }

    @Test
    fun aReasonWithContactDetailsIsNotSent() {
        val card = card()
        rateAndGiveReason(card, "call me on 01392 885680")
        assertEquals(1, card.findViewById<ViewFlipper>(R.id.view_flipper).displayedChild)
        assertEquals(1, SelraRaApplication.appComponent.preferencesManager.getAccuracySurveyPage())
        // Gives any stray submission 200 ms to arrive before asserting that none did.
        Thread.sleep(200)
        assertTrue(api.server.surveys().isEmpty())
    }

    @Test
    fun cardStaysHiddenWithoutPerformanceConsent() {
        activity.getSharedPreferences("OTT_stand_in", Context.MODE_PRIVATE).edit().putInt("C0002", 0).commit()
        clearConsentCache()
        assertEquals(View.GONE, card().visibility)
    }
}
