/*
 * Drives the warnings tab of TabNavActivity against the ApiStandIn rule's server and the locations
 * saved by WarningsFixture. It checks the warnings list, the map labels for each day and the error
 * states. openTab() launches the app, switches the bottom navigation to navigation_more and idles
 * the looper. fragment() then pulls the WarningsMapFragment out of the nav host so tests can read
 * or drive its viewModel. Results arrive asynchronously, so each test waits with waitUntil for a
 * visible change before asserting. The failure tests stop the server either before the first load
 * or before a refresh.
 */
package uk.gov.selrara.weather.android.tabnav.warningsmap

import android.os.Looper
import android.view.View
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.maplibre.android.style.sources.GeoJsonSource
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.controllers.warnings.SingleWarningDetailsActivity
import uk.gov.selrara.weather.android.controllers.warnings.WarningsFixture
import uk.gov.selrara.weather.android.model.warnings.Warnings
import uk.gov.selrara.weather.android.tabnav.TabNavActivity
import uk.gov.selrara.weather.android.testing.ApiStandIn
import uk.gov.selrara.weather.android.testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class WarningsMapFragmentTest {

    @get:Rule
    val api = ApiStandIn()

    /**
     * Runs before each test so warnings can be matched to saved places, such as the Cardiff line
     * asserted below.
     */
    @Before
    fun saveLocations() = WarningsFixture.saveLocations()

    /** Opens the app (the dashboard first) and then the warnings tab. */
    private fun openTab(): TabNavActivity {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val activity = Robolectric.buildActivity(TabNavActivity::class.java).setup().get()
        // Setting selectedItemId fires the navigation listener as a tap would; idling the looper
        // then lets the tab switch complete.
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.navigation_more
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * The child manager's primaryNavigationFragment is the destination on screen now; the cast
     * fails if the tab switch did not reach the warnings map.
     */
    private fun fragment(activity: TabNavActivity) = activity.supportFragmentManager
        .findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment as WarningsMapFragment

    /** The warnings labelled on the map now. */
    private fun labels(map: MapLibreMap) = (map.style!!.getSource("warnings-label-source") as GeoJsonSource)
        .querySourceFeatures(null).map { it.getStringProperty("warningId") }.toSet()

    @Test
    fun listsWarningsByDayAndLevelAndOpensOne() {
        val activity = openTab()
        val recycler = activity.findViewById<RecyclerView>(R.id.warnings_recycler)
        // Switches the dual button to its list side, after which the content flipper is expected
        // on child 1.
        activity.findViewById<View>(R.id.dual_button_list).performClick()
        waitUntil { recycler.childCount > 0 }
        assertEquals(1, activity.findViewById<ViewFlipper>(R.id.warnings_content_flipper).displayedChild)

        // each day is a header followed by its warnings, the most severe first
        val rank = listOf("Red", "Amber", "Yellow")
        // day keeps the latest header text while walking the rows, so each warning row is filed
        // under the header above it.
        var day = ""
        val levels = mutableMapOf<String, MutableList<Int>>()
        for (i in 0 until recycler.childCount) {
            val row = recycler.getChildAt(i)
            // Header rows are bare TextViews; any other row is a warning whose title's first word
            // is ranked Red 0, Amber 1, Yellow 2, with any other word giving -1.
            if (row is TextView) day = row.text.toString()
            else levels.getOrPut(day) { mutableListOf() } += rank.indexOf(row.findViewById<TextView>(R.id.warning_title).text.split(' ')[0])
        }
        // Each day's ranks must already be in order and known: [0, 1, 2] passes, while [1, 0] or a
        // list containing -1 fails.
        assertTrue(levels.isNotEmpty() && levels.values.all { it == it.sorted() && -1 !in it })

        // Only warning rows have a warning_title; header rows yield null through the chain, never
        // equal true, and are skipped.
        val red = (0 until recycler.childCount).map { recycler.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.warning_title)?.text?.startsWith("Red") == true }
        assertEquals("Your locations: Cardiff", red.findViewById<TextView>(R.id.warning_locations).text.toString())
        red.performClick()
        val details = shadowOf(activity).nextStartedActivity
        assertEquals(SingleWarningDetailsActivity::class.java.name, details.component!!.className)
        assertEquals(WarningsFixture.RED_RAIN, details.getStringExtra("warning_id"))
        // Replays the started intent into a real activity build to check that the details screen
        // loads the warning named by warning_id.
        val screen = Robolectric.buildActivity(SingleWarningDetailsActivity::class.java, details).setup().get()
        assertEquals("Red warning of rain", screen.findViewById<TextView>(R.id.details_title).text.toString())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.content).visibility)
    }

    @Test
    fun theListShowsTheWarningsItIsGivenAgain() {
        val activity = openTab()
        val recycler = activity.findViewById<RecyclerView>(R.id.warnings_recycler)
        activity.findViewById<View>(R.id.dual_button_list).performClick()
        waitUntil { recycler.childCount > 0 }
        // The list is redrawn from a one-warning subset of the loaded result, so it must show what
        // it is given now, not what it showed before.
        val viewModel = fragment(activity).viewModel
        val red = Warnings().apply {
            // getOrThrow fails the test if the last load ended in an error.
            warnings = viewModel.warningsResult.value!!.getOrThrow().warnings.warnings.filter { it.warningId == WarningsFixture.RED_RAIN }
        }
        activity.findViewById<WarningListView>(R.id.warning_list).showWarnings(red, viewModel.locations.value!!)
        shadowOf(Looper.getMainLooper()).idle()
        // mapNotNull drops header rows, which have no warning_title.
        val titles = (0 until recycler.childCount).mapNotNull { recycler.getChildAt(it).findViewById<TextView>(R.id.warning_title)?.text?.toString() }
        assertEquals(setOf("Red warning of rain"), titles.toSet())
    }

    @Test
    fun switchingDayChangesTheWarningsOnTheMap() {
        val activity = openTab()
        var map: MapLibreMap? = null
        // getMapAsync hands over the map on its own schedule, so the test then waits until the
        // style holds the label source.
        activity.findViewById<MapView>(R.id.map_view).getMapAsync { map = it }
        waitUntil { map?.style?.getSource("warnings-label-source") != null }
        val today = labels(map!!)
        assertTrue(today.isNotEmpty())

        val steps = activity.findViewById<RecyclerView>(R.id.timestep_recycler_view)
        waitUntil { steps.childCount > 1 }
        // Child 1 is the second timestep, which the date label below is expected to call tomorrow.
        steps.getChildAt(1).performClick()
        waitUntil { labels(map!!) != today }
        assertNotEquals(today, labels(map!!))
        assertEquals("tomorrow", activity.findViewById<TextView>(R.id.selected_timestep_date).text.toString())
    }

    @Test
    fun serverDownShowsTheErrorThenCachedWarningsShowTheConnectionBanner() {
        val activity = openTab()
        val banner = activity.findViewById<View>(R.id.network_error)
        // Waits for a first result so warnings are cached before the server goes down.
        waitUntil { fragment(activity).viewModel.warningsResult.value != null }
        assertEquals(View.GONE, banner.visibility)

        api.server.stop()
        // The refresh fails with warnings already cached, so the connection banner shows while the
        // timestamp text stays filled.
        fragment(activity).viewModel.refresh()
        waitUntil { banner.visibility == View.VISIBLE }
        assertTrue(activity.findViewById<TextView>(R.id.timestamp_text).text.isNotEmpty())
    }

    @Test
    fun serverDownWithNothingCachedShowsTheError() {
        api.server.stop()
        val activity = openTab()
        val status = activity.findViewById<ViewFlipper>(R.id.state_flipper)
        // Waits until the flipper leaves child 0, then expects child 2, with no connection banner
        // because nothing was cached.
        waitUntil { status.displayedChild != 0 }
        assertEquals(2, status.displayedChild)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.network_error).visibility)
    }
}
