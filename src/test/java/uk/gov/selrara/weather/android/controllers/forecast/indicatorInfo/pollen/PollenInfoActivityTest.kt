/*
 * Drives the pollen information screen under Robolectric. The first test reads the site and
 * today's forecast straight from the forecast service. It then opens the forecast screen, taps the
 * pollen key and builds the started PollenInfoActivity from the captured intent. It checks the
 * screen's text against that forecast, both when first shown and after a pause and resume cycle.
 * The second test saves a location whose site lookup fails and routes Rx io work onto a
 * TestScheduler that the test fires by hand. It checks that the screen falls back to the no-data
 * message, and resets the io handler in finally.
 */
package uk.gov.selrara.weather.android.controllers.forecast.indicatorInfo.pollen

import android.os.Looper
import android.view.View
import android.widget.TextView
import android.widget.ViewFlipper
import com.google.firebase.analytics.FirebaseAnalytics
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.time.Duration
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import store.LocationStore
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.controllers.forecast.ForecastActivity
import uk.gov.selrara.weather.android.model.GeoHashUtils
import uk.gov.selrara.weather.android.model.MetLocation
import uk.gov.selrara.weather.android.testing.ApiStandIn
import uk.gov.selrara.weather.android.testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class PollenInfoActivityTest {
    /**
     * Declared as a JUnit rule, so it wraps each test in this class.
     */
    @get:Rule val api = ApiStandIn()

    @Test
    fun theForecastsPollenKeyOpensThePollenScreenWithTheStandInsPollenForecast() {
        val london = MetLocation().apply { name = "London"; geohash = "gcpvj0duq" }
        val service = SelraRaApplication.appComponent.forecastService
        // blockingGet makes both service calls synchronous, so the expected values are known
        // before any screen is built; days[0] is taken as today, which matches the "London today"
        // subtitle asserted below.
        val site = service.getSite(london.latitude, london.longitude).blockingGet().data
        val today = service.getForecast(site.links.forecastUrl).blockingGet().data.days[0]
        // Analytics collection is switched on so that events are logged, which gives the check on
        // the "FA" log tag at the end something to look through.
        FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).setAnalyticsCollectionEnabled(true)
        // London is passed both as the location to show and as the only entry of the location
        // list.
        val intent = ForecastActivity.intent(RuntimeEnvironment.getApplication(), london, 0, null, listOf(london), false)
        val forecast = Robolectric.buildActivity(ForecastActivity::class.java, intent).setup().get()
        // The cards fill in asynchronously; waiting until they are visible means the pollen view
        // is bound before its key is clicked.
        waitUntil { forecast.findViewById<View>(R.id.cards).visibility == View.VISIBLE }

        forecast.findViewById<View>(R.id.pollen_view).findViewById<View>(R.id.key_button).performClick()
        // Robolectric records the started intent instead of launching it, so the next screen is
        // built by hand from that intent below, with whatever extras the forecast screen put in
        // it.
        val pollen = shadowOf(forecast).nextStartedActivity
        assertEquals(PollenInfoActivity::class.java.name, pollen.component!!.className)
        val screen = Robolectric.buildActivity(PollenInfoActivity::class.java, pollen).setup()
        val info = screen.get()
        assertEquals(today.pollenLevel, info.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("London today", info.findViewById<TextView>(R.id.subtitle).text.toString())
        assertEquals(today.pollenDescription, info.findViewById<TextView>(R.id.message).text.toString())

        // Coming back to the screen keeps the description in view.
        screen.pause().stop().restart().start().resume()
        // Twenty rounds of idling the main looper for 50 ms and sleeping 10 ms give background
        // work one second of looper time to post back before the state is checked again.
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(10) }
        assertEquals(today.pollenDescription, info.findViewById<TextView>(R.id.message).text.toString())
        // Child 1 is the same flipper page that the second test waits for before reading the
        // message.
        assertEquals(1, info.findViewById<ViewFlipper>(R.id.flipper).displayedChild)
        // No notification was tapped.
        assertTrue(ShadowLog.getLogsForTag("FA").none { it.msg.startsWith("pushTapped") })
    }

    @Test
    fun aPollenAlertWhoseSiteLookupFailsShowsTheNoDataMessage() {
        // A saved place of the region that no forecast site is near: its site lookup answers 404.
        val rockall = MetLocation().apply { name = "Rockall"; geohash = GeoHashUtils.encode(57.6, -13.7) }
        LocationStore.saveLocations(listOf(rockall), true)
        // Records "se" as the pollen region for that geohash, the same region code that the intent
        // below carries.
        SelraRaApplication.appComponent.preferencesManager.setPollenRegion(rockall.geohash, "se", null)
        val intent = PollenInfoActivity.createIntent(RuntimeEnvironment.getApplication(), "se", "London and South East England", "High", null, null, null)
        // The loads answer, each on a thread of its own, once the screen is laid out.
        val requests = TestScheduler()
        // From here every Schedulers.io() task is queued on the TestScheduler and runs only when
        // triggerActions is called.
        RxJavaPlugins.setIoSchedulerHandler { requests }
        try {
            val info = Robolectric.buildActivity(PollenInfoActivity::class.java, intent).setup().get()
            // Each round idles the looper so the screen can issue its requests, then runs the
            // queued actions on a joined thread; the second round also serves requests queued by
            // the results of the first.
            repeat(2) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
                thread { requests.triggerActions() }.join()
            }
            waitUntil { info.findViewById<ViewFlipper>(R.id.flipper).displayedChild == 1 }
            assertEquals(info.getString(R.string.no_data_for_month), info.findViewById<TextView>(R.id.message).text.toString())
        } finally {
            // Without this reset the io handler would stay on the TestScheduler for later tests in
            // the same JVM.
            RxJavaPlugins.reset()
        }
    }
}
