/*
 * Drives PushMessagingService directly with RemoteMessage data maps and checks what ends up in the
 * shadow NotificationManager. Each test builds a fresh service through Robolectric, hands it one
 * or more messages, and then reads the posted notifications. tapped() requires exactly one
 * notification on the all-notifications channel and unwraps its content intent to the screen that
 * opens. The pollen case first saves a location and links it to a pollen region, so the alert can
 * be matched to that location. It then compares the opened screen's text with the forecast fetched
 * from forecastService while the ApiStandIn rule is active.
 */
package uk.gov.selrara.weather.android.notifications

import android.app.NotificationManager
import android.content.Intent
import android.widget.TextView
import android.widget.ViewFlipper
import com.google.firebase.messaging.RemoteMessage
import java.time.LocalDateTime
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import store.LocationStore
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.controllers.forecast.indicatorInfo.pollen.PollenInfoActivity
import uk.gov.selrara.weather.android.controllers.notifications.warnings.NotificationWarningLoaderActivity
import uk.gov.selrara.weather.android.model.MetLocation
import uk.gov.selrara.weather.android.testing.ApiStandIn
import uk.gov.selrara.weather.android.testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class PushMessagingServiceTest {
    /**
     * As a JUnit rule it is set up before and torn down after every test, around the
     * forecastService calls the pollen test makes.
     */
    @get:Rule val api = ApiStandIn()

    /**
     * A getter, not a stored value, so each read asks the shadow NotificationManager again and
     * sees notifications posted since the last read.
     */
    private val notifications
        get() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * Every call builds and creates a new service instance, so anything two calls in one test
     * share must live outside the service object. The pairs become the message's data map.
     * sentTime defaults to 0 where the send date does not matter.
     */
    private fun receive(vararg data: Pair<String, String>, sentTime: Long = 0L) =
        Robolectric.buildService(PushMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(mapOf(*data), sentTime))

    /** The screen that tapping the only notification opens (the last of its stack). */
    private fun tapped(): Intent {
        // Fails fast when the message posted none or more than one, so the lookup below never
        // reads the wrong notification's intent.
        assertEquals(1, notifications.size)
        assertEquals("uk.gov.selrara.weather.notification.all", notifications[0].channelId)
        return shadowOf(notifications[0].contentIntent).savedIntents.last()
    }

    @Test
    fun aWarningOpensTheLoaderWithItsIdAndLevel() {
        // The campaign id arrives under the data key pinpoint.campaign.campaign_id and is expected
        // on the intent under pinpoint.pinpointCampaignId, as asserted below.
        receive("title" to "Yellow warning", "body" to "Rain", "warningId" to "w1", "severityLevel" to "YELLOW", "updatedVersion" to "2",
            "pinpoint.campaign.campaign_id" to "c1",
            sentTime = LocalDateTime.of(2024, 6, 1, 13, 5).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli())
        val intent = tapped()
        assertEquals(NotificationWarningLoaderActivity::class.java.name, intent.component!!.className)
        assertEquals("w1", intent.getStringExtra("warningId"))
        assertEquals("YELLOW", intent.getStringExtra("severityLevel"))
        assertEquals("c1", intent.getStringExtra("pinpoint.pinpointCampaignId"))
        // sentTime was built from a local date and time in the system zone, so the extra is
        // expected as year-month-day hour:minute:second in that same zone, with seconds at zero.
        assertEquals("2024-06-01 13:05:00", intent.getStringExtra("messageSentDate"))
    }

    @Test
    fun aPollenAlertOpensThePollenScreenWithTheForecastOfASavedLocationInTheRegion() {
        val london = MetLocation().apply { name = "London"; geohash = "gcpvj0duq" }
        LocationStore.saveLocations(listOf(london), true)
        // Stores region id "se" against London's geohash; the pollen message carries the same id,
        // which is how the alert is tied to a saved location.
        SelraRaApplication.appComponent.preferencesManager.setPollenRegion(london.geohash, "se", "London and South East England")
        val service = SelraRaApplication.appComponent.forecastService
        // The expected text comes from the same service the screen reads, not from a literal, so
        // it follows whatever the ApiStandIn rule serves.
        val site = service.getSite(london.latitude, london.longitude).blockingGet().data
        val today = service.getForecast(site.links.forecastUrl).blockingGet().data.days[0]

        receive("title" to "High pollen", "body" to "Pollen is high", "pollen_region_id" to "se",
            "pollen_region_name" to "London and South East England", "pollen_level" to "High")
        val intent = tapped()
        assertEquals(PollenInfoActivity::class.java.name, intent.component!!.className)
        // setup() takes the activity through create, start and resume; the message is filled in
        // later, hence the wait before asserting.
        val screen = Robolectric.buildActivity(PollenInfoActivity::class.java, intent).setup()
        val message = screen.get().findViewById<TextView>(R.id.message)
        waitUntil { message.text.isNotEmpty() }
        assertEquals(today.pollenDescription, message.text.toString())

        // Coming back to the screen shows the forecast it holds, not the progress bar.
        screen.pause().stop().restart().start().resume()
        assertEquals(today.pollenDescription, message.text.toString())
        // Flipper child 1 is the page expected to hold the forecast after the lifecycle round
        // trip.
        assertEquals(1, screen.get().findViewById<ViewFlipper>(R.id.flipper).displayedChild)
    }

    @Test
    fun aCampaignMessageComingTwiceIsPostedOnce() {
        // Both copies carry campaign_activity_id a1 but go through separate service instances, so
        // the duplicate check must rely on state kept beyond one service object.
        repeat(2) { receive("title" to "News", "body" to "New in the app", "pinpoint.campaign.campaign_activity_id" to "a1") }
        assertEquals(1, notifications.size)
    }

    @Test
    fun aMessageWithABlankTitlePostsNothing() {
        // A title of a single space must count as blank, so the service is expected to treat
        // whitespace-only titles as missing.
        receive("title" to " ", "body" to "No title")
        assertEquals(0, notifications.size)
    }
}
