/*
 * Drives the warning screens end to end on Robolectric: warnings are fetched through the app
 * component while the ApiStandIn rule is in place, and the three locations saved before each test
 * decide which warnings each screen shows. Tests either start WarningCentreActivity from a bare
 * activity or go through push, which runs NotificationWarningLoaderActivity and hands back the
 * intent it forwards to. open checks that intent's target class before building the screen, so
 * routing is checked first and view content second.
 */
package uk.gov.selrara.weather.android.controllers.warnings

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import store.LocationStore
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.WarningMapActivity
import uk.gov.selrara.weather.android.controllers.notifications.warnings.NotificationWarningLoaderActivity
import uk.gov.selrara.weather.android.model.warnings.WarningsParams
import uk.gov.selrara.weather.android.testing.ApiStandIn
import uk.gov.selrara.weather.android.testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class WarningScreensTest {

    /**
     * Every call through the app component in these tests, including fetchActive and the loader's
     * lookups, runs while this rule is active; the fixture ids name warnings it serves.
     */
    @get:Rule
    val api = ApiStandIn()

    /**
     * Runs before each test so that saved[0], saved[1] and saved[2] are London, Cardiff and
     * Exeter, in that order; the tests pick places by those positions.
     */
    @Before
    fun saveLocations() = WarningsFixture.saveLocations()

    /** Opens the push loader for a warning and returns the screen it goes on to. */
    private fun push(id: String, level: String, cancellation: Boolean): Intent {
        // Only the id, level and cancellation flag vary between tests; the trailing values are
        // fixed because no assertion reads them.
        val intent = NotificationWarningLoaderActivity.createIntent(RuntimeEnvironment.getApplication(), id, level,
            cancellation, "1", "2", "2024-01-01", "campaign", "activity", "treatment")
        val loader = Robolectric.buildActivity(NotificationWarningLoaderActivity::class.java, intent).setup().get()
        var next: Intent? = null
        // The loader forwards asynchronously, so this polls until a started intent appears;
        // nextStartedActivity removes the intent from the shadow's queue, so it is kept in next.
        waitUntil { next = shadowOf(loader).nextStartedActivity; next != null }
        // The loader is only a hop: once it has forwarded, it must already be finishing itself.
        assertTrue(loader.isFinishing)
        return next!!
    }

    private inline fun <reified T : Activity> open(intent: Intent): T {
        // Checks that the intent targets T before building it, so a push routed to the wrong
        // screen fails here with both class names rather than later on a missing view.
        assertEquals(T::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    @Test
    fun warningCentreShowsTheWarningsOfASavedLocationAndLeadsToTheMap() {
        // A bare Activity is enough here; it serves only as the starter whose started intents its
        // shadow records.
        val home = Robolectric.buildActivity(Activity::class.java).create().get()
        val saved = LocationStore.getLocations()
        // blockingGet waits for the service, so the centre is started with the full warnings list,
        // as a caller that already holds them would pass it.
        val warnings = SelraRaApplication.appComponent.warningsService.fetchActive(WarningsParams()).blockingGet()
        WarningCentreActivity.startWithWarnings(home, saved[1], saved, warnings, null, "home screen")
        val centre = open<WarningCentreActivity>(shadowOf(home).nextStartedActivity)

        assertEquals("Warnings for Cardiff", centre.findViewById<TextView>(R.id.place_name).text.toString())
        val tabs = centre.findViewById<TabLayout>(R.id.tabs)
        // One tab only: among the fetched warnings, Cardiff has just the red rain one.
        assertEquals(1, tabs.tabCount)
        assertEquals("Red warning of rain", tabs.getTabAt(0)!!.text.toString())
        assertEquals("Red warning of rain", centre.findViewById<TextView>(R.id.details_title).text.toString())
        assertEquals("Cardiff", (centre.findViewById<android.view.ViewGroup>(R.id.details_locations).getChildAt(0) as TextView).text.toString())

        centre.findViewById<View>(R.id.see_all_warnings).performClick()
        assertEquals(WarningMapActivity::class.java.name, shadowOf(centre).nextStartedActivity.component!!.className)
    }

    @Test
    fun aPlaceWithoutWarningsOpensTheCentresNoWarningsState() {
        val home = Robolectric.buildActivity(Activity::class.java).create().get()
        val saved = LocationStore.getLocations()
        val warnings = SelraRaApplication.appComponent.warningsService.fetchActive(WarningsParams()).blockingGet()
        // London's only warning is cancelled
        WarningCentreActivity.startWithWarnings(home, saved[0], saved, warnings, null, "home screen")
        // The controller is kept, not only the activity, so the test can drive pause and stop
        // further down.
        val controller = Robolectric.buildActivity(WarningCentreActivity::class.java, shadowOf(home).nextStartedActivity).setup()
        val centre = controller.get()
        assertEquals(View.VISIBLE, centre.findViewById<View>(R.id.no_warnings).visibility)

        // the connection drops, a location is picked, the screen is left: it stays as it is
        centre.onConnectivityChanged(false)
        centre.selectLocation(saved[0])
        controller.pause().stop()
        assertEquals(View.VISIBLE, centre.findViewById<View>(R.id.no_warnings).visibility)

        // Even with an empty warnings list, startFromLocation still launches the centre.
        WarningCentreActivity.startFromLocation(home, saved[0], saved, ArrayList(), null, "home screen")
        assertEquals(WarningCentreActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun pushOpensTheWarningInTheCentre() {
        val next = push(WarningsFixture.RED_RAIN, "RED", false)
        assertEquals(WarningsFixture.RED_RAIN, next.getStringExtra("selected_warning_id"))
        // The extra defaults to true here, so this passes only if the loader explicitly put false
        // for a warning that is in force.
        assertFalse(next.getBooleanExtra("warning_expired", true))
        val centre = open<WarningCentreActivity>(next)
        // the warnings of the saved places (Cardiff, Exeter), the pushed one selected
        val tabs = centre.findViewById<TabLayout>(R.id.tabs)
        assertEquals(2, tabs.tabCount)
        // The selected tab, not merely the first, must be the pushed warning, so the centre
        // honours selected_warning_id.
        assertEquals("Red warning of rain", tabs.getTabAt(tabs.selectedTabPosition)!!.text.toString())
    }

    @Test
    fun pushOfAWarningNoLongerActiveSaysItExpired() {
        // This id matches no warning in force, so the centre still opens and reports the expiry in
        // an alert dialog.
        open<WarningCentreActivity>(push("9a1c0e52-0000-0000-0000-000000000000", "AMBER", false))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(
            "This warning is no longer in force. See the warning centre for the warnings in force now.",
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun cancellationPushShowsTheCancelledWarningOrThatItExpired() {
        // With the cancellation flag, a warning that is in the cancelled data opens
        // WarningCancelledActivity; its locations view lists that warning's area, here London
        // only.
        val cancelled = open<WarningCancelledActivity>(push(WarningsFixture.CANCELLED_STORMS, "YELLOW", true))
        assertEquals("The Yellow warning for thunderstorm has been cancelled.",
            cancelled.findViewById<TextView>(R.id.subtitle).text.toString())
        assertEquals("London", cancelled.findViewById<TextView>(R.id.locations).text.toString())

        // The same flag for RED_RAIN, which the other tests show in force, lands on the expired
        // screen instead.
        val expired = open<WarningCancelledExpiredActivity>(push(WarningsFixture.RED_RAIN, "RED", true))
        assertEquals("This Red warning has expired.", expired.findViewById<TextView>(R.id.subtitle).text.toString())
    }
}
