/*
 * Exercises the location search screen under Robolectric: typing into the search field, the
 * results and recent-searches lists, and the result the screen returns. Small helpers read the
 * TextView rows of those LinearLayout lists and type queries. pickFirst runs a whole
 * search-and-pick cycle and decodes the result intent through SearchActivity.fromIntent. Saved
 * locations go through LocationStore and recent searches through DbManager, so whatever one pick
 * writes is visible to the next screen built in the same test.
 */
package uk.gov.selrara.weather.android.controllers.search

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import callbacks.SearchCallbacks
import db.DbManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import store.LocationStore
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.model.MetLocation
import uk.gov.selrara.weather.android.testing.ApiStandIn
import uk.gov.selrara.weather.android.testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {

    @get:Rule
    val api = ApiStandIn()

    /**
     * Assumes each child of the list layout is a TextView; any other child type makes the cast
     * throw ClassCastException.
     */
    private fun rows(activity: Activity, id: Int): List<TextView> =
        activity.findViewById<LinearLayout>(id).let { list -> (0 until list.childCount).map { list.getChildAt(it) as TextView } }

    private fun names(activity: Activity, id: Int) = rows(activity, id).map { it.text.toString() }

    /**
     * Setting the text fires the field's text watchers, which is how a search starts; no key
     * events are sent.
     */
    private fun type(activity: Activity, query: String) = activity.findViewById<EditText>(R.id.search_input).setText(query)

    /** Searches, picks the first match and waits for the screen to finish; the result it set. */
    private fun pickFirst(intent: Intent, query: String): SearchActivity.ActivityResult {
        val controller = Robolectric.buildActivity(SearchActivity::class.java, intent).setup()
        val activity = controller.get()
        type(activity, query)
        waitUntil { names(activity, R.id.search_results).isNotEmpty() }
        rows(activity, R.id.search_results)[0].performClick()
        // The screen may finish only after asynchronous work, so this waits for isFinishing
        // instead of checking it straight after the click.
        waitUntil { activity.isFinishing }
        // The controller is torn down before the result is read, so each call leaves no live
        // screen behind, while the result intent stays on the shadow.
        controller.pause().stop().destroy()
        // The !! makes a missing or undecodable result fail the test with a NullPointerException.
        return SearchActivity.fromIntent(shadowOf(activity).resultIntent)!!
    }

    @Test
    fun typingShowsTheMatchesAndAnEmptyQueryOrNoMatchTheEmptyState() {
        val activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val message = activity.findViewById<TextView>(R.id.search_message)
        type(activity, "lon")
        waitUntil { names(activity, R.id.search_results).isNotEmpty() }
        // the region "London and South East England" is filtered out
        assertEquals(listOf("London (Greater London)"), names(activity, R.id.search_results))
        assertEquals(View.GONE, message.visibility)

        // An empty query clears the list and shows the prompt straight away, with no wait, unlike
        // a query with text in it.
        type(activity, "")
        assertEquals(View.VISIBLE, message.visibility)
        assertEquals(activity.getString(R.string.search_location_prompt), message.text.toString())
        assertEquals(emptyList<String>(), names(activity, R.id.search_results))

        type(activity, "zzz")
        // "zzz" is expected to match nothing; the no-results message arrives asynchronously, hence
        // the wait on its text.
        waitUntil { message.text.toString() == activity.getString(R.string.search_location_none) }
        assertEquals(View.VISIBLE, message.visibility)
    }

    @Test
    fun pickingAResultToAddSavesTheLocationAndReturnsIt() {
        // The ADD_LOCATION extra puts the screen in the mode whose pick saves the location, as the
        // assertions below check.
        val intent = Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java).putExtra("ADD_LOCATION", true)
        val first = pickFirst(intent, "edin")
        assertTrue(first.locationWasSaved)
        assertEquals("Edinburgh (City of Edinburgh)", first.location!!.name)
        assertEquals("City of Edinburgh", first.location!!.unitaryAuthority)
        assertEquals(listOf("gcvwr3yre"), LocationStore.getLocations().map { it.geohash })

        // Picking the same place again reports it as not newly saved and leaves a single stored
        // location.
        assertFalse(pickFirst(intent, "edin").locationWasSaved)
        assertEquals(1, LocationStore.getLocations().size)
    }

    @Test
    fun aSiteLookupThatFailsWhileAddingSaysSoAndLeavesTheFieldUsable() {
        val intent = Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java).putExtra("ADD_LOCATION", true)
        val activity = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        val message = activity.findViewById<TextView>(R.id.search_message)
        type(activity, "edin")
        waitUntil { names(activity, R.id.search_results).isNotEmpty() }
        // Stopping the server after the results are shown means the request made by the click is
        // the one that fails.
        api.server.stop()
        rows(activity, R.id.search_results)[0].performClick()
        waitUntil { message.visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.search_location_error), message.text.toString())
        // The field still accepting focus and the screen not finishing show that the failure
        // leaves the user on the search.
        assertTrue(activity.findViewById<EditText>(R.id.search_input).isFocusableInTouchMode)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun recentSearchesKeepTheFiveNewestFirst() {
        val app = RuntimeEnvironment.getApplication()
        // A DbManager with no-op callbacks is used only to write five recent searches before any
        // screen opens; it is closed before the screen reads the same store.
        val seed = DbManager(app, object : SearchCallbacks {
            override fun onRecentSearchesLoaded(recentSearches: MutableList<MetLocation>) = Unit
            override fun onSavedLocationSelected(location: MetLocation) = Unit
            override fun onCloseRequested() = Unit
            override fun onLocationSelected(location: MetLocation) = Unit
            override fun searchLocations(searchString: String) = Unit
        })
        seed.open()
        seed.saveRecentSearches(listOf("London" to "gcpvj0duq", "Belfast" to "gcey951u6", "Exeter" to "gcj2x948n",
            "Fistral Beach" to "gbuqgcypd", "Ben Nevis" to "gfh7n5s3z").map { (n, g) -> MetLocation().apply { name = n; geohash = g } })
        seed.close()

        val intent = Intent(app, SearchActivity::class.java)
        // Picking Cardiff adds a sixth recent search; with five kept, the oldest, Ben Nevis, drops
        // off, giving Cardiff, London, Belfast, Exeter, Fistral Beach.
        assertEquals("Cardiff (Cardiff)", pickFirst(intent, "card").location!!.name)

        val controller = Robolectric.buildActivity(SearchActivity::class.java, intent).setup()
        val activity = controller.get()
        waitUntil { names(activity, R.id.recent_searches).isNotEmpty() }
        assertEquals(listOf("Cardiff (Cardiff)", "London", "Belfast", "Exeter", "Fistral Beach"), names(activity, R.id.recent_searches))

        // picking a recent search moves it to the front
        rows(activity, R.id.recent_searches)[3].performClick()
        // The click returns result code 6 at once, without the wait for finishing that pickFirst
        // uses.
        assertEquals(6, shadowOf(activity).resultCode)
        controller.pause().stop().destroy()
        val again = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        waitUntil { names(again, R.id.recent_searches).isNotEmpty() }
        // Exeter, at index 3 before the click, moves to the front and the other four keep their
        // order.
        assertEquals(listOf("Exeter", "Cardiff (Cardiff)", "London", "Belfast", "Fistral Beach"), names(again, R.id.recent_searches))
    }
}
