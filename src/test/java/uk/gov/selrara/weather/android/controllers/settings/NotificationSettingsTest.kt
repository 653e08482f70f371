/*
 * Checks the notification settings screens against the shared preferences manager and the
 * "push_endpoint" shared preferences file. save stores a location and records warning and pollen
 * regions for its geohash. The tests then open SettingsNotificationsActivity, follow the intents
 * it starts into the alert screens, toggle region switches, and read back both the preferences and
 * what the endpoint file holds. RecyclerViews are measured and laid out by hand so that their rows
 * exist as children. Screens are rebuilt from the same intent to check that switch state holds on
 * a fresh start.
 */
package uk.gov.selrara.weather.android.controllers.settings

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import store.LocationStore
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.controllers.settings.notifications.SettingsNotificationsActivity
import uk.gov.selrara.weather.android.controllers.settings.notifications.alerts.NotificationAlertsActivity
import uk.gov.selrara.weather.android.controllers.settings.notifications.alerts.PollenAlertsActivity
import uk.gov.selrara.weather.android.model.MetLocation
import uk.gov.selrara.weather.android.testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class NotificationSettingsTest {

    /**
     * A getter, so each use fetches the manager from the app component again instead of keeping
     * one instance.
     */
    private val prefs get() = SelraRaApplication.appComponent.preferencesManager

    /**
     * The file from which the tests read the stored location set, the enabled region sets and the
     * per-region counts, under the keys used below.
     */
    private fun endpoint() = RuntimeEnvironment.getApplication().getSharedPreferences("push_endpoint", Context.MODE_PRIVATE)

    private fun save(name: String, geohash: String, warningRegion: String?, pollenRegion: String?): MetLocation {
        val location = MetLocation().apply { this.name = name; this.geohash = geohash }
        LocationStore.save(location).blockingGet()
        // A null region is passed as is, and the label then becomes the text "null region" through
        // the string template.
        prefs.setWarningRegion(geohash, warningRegion, "$warningRegion region")
        prefs.setPollenRegion(geohash, pollenRegion, "$pollenRegion region")
        return location
    }

    private fun switches(activity: NotificationAlertsActivity): List<SwitchCompat> {
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // The RecyclerView is not laid out by the test runner here, so it is measured and laid out
        // in a 1000 by 2000 box to make its adapter bind rows; rows that do not fit would not show
        // up as children.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById(R.id.region_switch) }
    }

    @Test
    fun warningRegionSwitchedOnIsSubscribedAndShownOnReturn() {
        save("Exeter", "gcj2", "sw", "sw")

        val notifications = Robolectric.buildActivity(SettingsNotificationsActivity::class.java).setup().get()
        val warningsRow = notifications.findViewById<View>(R.id.warning_alerts_row)
        // The row stays disabled until the saved locations have been read, so waiting on isEnabled
        // also waits for the endpoint write checked next.
        waitUntil { warningsRow.isEnabled }
        // the push endpoint gets the list just read
        assertEquals(setOf("gcj2"), endpoint().getStringSet("locations", null))
        warningsRow.performClick()
        val opened = shadowOf(notifications).nextStartedActivity
        assertEquals(NotificationAlertsActivity::class.java.name, opened.component!!.className)

        val alerts = Robolectric.buildActivity(NotificationAlertsActivity::class.java, opened).setup()
        // single() also asserts that there is exactly one region row, since Exeter is the only
        // location saved.
        val row = switches(alerts.get()).single()
        assertEquals("Exeter", (row.parent as View).findViewById<TextView>(R.id.region_locations).text.toString())
        // Recording a region for a location does not enable it; the switch starts off.
        assertFalse(row.isChecked)
        row.performClick()
        assertTrue(prefs.isWarningRegionEnabled("sw"))
        assertEquals(setOf("sw"), endpoint().getStringSet("warningRegions", null))
        // The count for "sw" is 1, the number of saved locations in that region.
        assertEquals(1, endpoint().getInt("warningRegions_count_sw", 0))
        alerts.pause().stop().destroy()

        val again = Robolectric.buildActivity(NotificationAlertsActivity::class.java, opened).setup().get()
        val shown = switches(again).single()
        assertTrue(shown.isChecked)
        shown.performClick()
        assertFalse(prefs.isWarningRegionEnabled("sw"))
        // Switching off leaves an empty set under the key rather than removing it, which the null
        // default would reveal.
        assertEquals(emptySet<String>(), endpoint().getStringSet("warningRegions", null))
    }

    @Test
    fun withoutAWarningRegionTheAlertRowsStayClosed() {
        // Null regions for the only saved location leave nothing to subscribe to, so the screen
        // shows its no-alerts message.
        save("Nowhere", "u000", null, null)
        val notifications = Robolectric.buildActivity(SettingsNotificationsActivity::class.java).setup().get()
        waitUntil { notifications.findViewById<View>(R.id.no_alerts_message).visibility == View.VISIBLE }
        notifications.findViewById<View>(R.id.pollen_alerts_row).performClick()
        // The pollen row starts nothing while no region exists.
        assertEquals(null, shadowOf(notifications).nextStartedActivity)
    }

    @Test
    fun legacyPollenPageGroupsLocationsUnderTheirRegionAndKeepsTheSwitch() {
        // Both places are in "sw", so the page lists them under one region row.
        val locations = arrayListOf(save("Truro", "gbum", "sw", "sw"), save("Bodmin", "gbuq", "sw", "sw"))
        val intent = Intent(RuntimeEnvironment.getApplication(), PollenAlertsActivity::class.java)
            .putParcelableArrayListExtra("locations", locations)

        fun rows(): List<View> {
            val activity = Robolectric.buildActivity(PollenAlertsActivity::class.java, intent).setup().get()
            val list = activity.findViewById<RecyclerView>(R.id.alerts_list)
            list.measure(0, 0)
            list.layout(0, 0, 1000, 2000)
            return (0 until list.childCount).map { list.getChildAt(it) }
        }

        val first = rows()
        // The region row comes first, followed by its locations by name: Bodmin before Truro,
        // although Truro was saved first.
        assertEquals(listOf("sw", "Bodmin", "Truro"), first.map { (it as TextView).text.toString() })
        first[0].performClick()
        assertTrue(prefs.isPollenRegionEnabled("sw"))
        // The count is 2, one for each of Truro and Bodmin.
        assertEquals(2, endpoint().getInt("pollenRegions_count_sw", 0))

        // A fresh screen built from the same intent shows the region switch still on.
        assertTrue((rows()[0] as SwitchCompat).isChecked)
    }
}
