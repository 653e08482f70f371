/*
 * Runs the dashboard tab of TabNavActivity against the ApiStandIn server and checks the weather
 * cards for saved locations. It covers their names, the first hourly or daily cell, the error
 * state, navigation targets, the feedback card and a device-location card. save() turns geohashes
 * into saved locations by asking forecastService for the site at each one. open() launches the
 * activity, cards() lists the visible WeatherSnapshotView children of the dashboard, and
 * firstCell() binds position 0 of a card's list into a new holder. Expected values are fetched
 * from the same service at the same snapshot URLs, so the assertions compare cards with served
 * data rather than fixed numbers.
 */
package uk.gov.selrara.weather.android.tabnav.weather

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.PicassoProvider
import daily.DailyAdapter
import hourly.HourlyAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import store.LocationStore
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.controllers.forecast.ForecastActivity
import uk.gov.selrara.weather.android.controllers.search.SearchActivity
import uk.gov.selrara.weather.android.controllers.settings.SettingsActivity
import uk.gov.selrara.weather.android.controllers.settings.customise.SettingsCustomiseActivity
import uk.gov.selrara.weather.android.controllers.warnings.WarningCentreActivity
import uk.gov.selrara.weather.android.model.MetLocation
import uk.gov.selrara.weather.android.tabnav.TabNavActivity
import uk.gov.selrara.weather.android.testing.ApiStandIn
import uk.gov.selrara.weather.android.testing.waitUntil
import uk.gov.selrara.weather.android.ui.edit.EditActivity
import uk.gov.selrara.weather.android.ui.forecast.LongRangeActivity
import utils.TemperatureFormatter
import utils.WeatherSymbols

@RunWith(RobolectricTestRunner::class)
class WeatherFragmentTest {
    @get:Rule val api = ApiStandIn()

    /**
     * A getter, so each use reads the app component's current forecastService.
     */
    private val service get() = SelraRaApplication.appComponent.forecastService

    /** Saves the stand-in's sites at these geohashes, as search would. */
    private fun save(vararg geohashes: String) = LocationStore.saveLocations(geohashes.map {
        // decodeCoordinates fills the latitude and longitude from the geohash, which getSite then
        // takes.
        val at = MetLocation().apply { decodeCoordinates(it) }
        service.getSite(at.latitude, at.longitude).blockingGet().data.toMetLocation()
    }, false)

    private fun open(): TabNavActivity {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        return Robolectric.buildActivity(TabNavActivity::class.java).setup().get()
    }

    /**
     * Only visible snapshot views count, so hidden cards left in the layout do not change the
     * list's size or indices.
     */
    private fun cards(activity: TabNavActivity) = activity.findViewById<LinearLayout>(R.id.dashboard).let { d ->
        (0 until d.childCount).map { d.getChildAt(it) }.filterIsInstance<WeatherSnapshotView>().filter { it.visibility == View.VISIBLE }
    }

    /**
     * Child 0 is the state these tests treat as loaded.
     */
    private fun state(card: View) = card.findViewById<ViewFlipper>(R.id.state_flipper).displayedChild

    /** The first cell of a card's forecast list. */
    private fun firstCell(card: View): TextView {
        val list = card.findViewById<RecyclerView>(R.id.forecast_list)
        // Creating and binding a holder by hand reads position 0 even when the RecyclerView has
        // laid out no children.
        val holder = list.adapter!!.createViewHolder(list, 0)
        // The adapter's holder type is not known here; the unchecked cast lets bindViewHolder
        // accept the generic holder.
        @Suppress("UNCHECKED_CAST")
        (list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(holder, 0)
        return holder.itemView as TextView
    }

    @Test
    fun twoSavedLocationsShowACardEachFromTheStandInAndTheToggleSwitchesToDaily() {
        save("gcpvj0duq", "gcj2x948n")
        val activity = open()
        // Waits for both cards and for each to reach state 0, so neither is still loading when it
        // is read.
        waitUntil { cards(activity).size == 2 && cards(activity).all { state(it) == 0 } }
        // Cards are expected in save order, and the assertion expects the two geohashes to resolve
        // to London and Exeter.
        assertEquals(listOf("London", "Exeter"), cards(activity).map { it.findViewById<TextView>(R.id.location_text).text.toString() })
        cards(activity).zip(listOf("gcpvj0duq", "gcj2x948n")).forEach { (card, geohash) ->
            val step = service.getHourlySnapshot(api.server.url() + "/v1/snapshots/hourly/" + geohash).blockingGet().filterSteps().first()
            val cell = firstCell(card)
            assertTrue(cell.text.endsWith(TemperatureFormatter.formatTemperature(step.actualTempCelsius, false)))
            // compoundDrawables is ordered left, top, right, bottom, so index 1 is the symbol
            // drawn above the text.
            assertEquals(WeatherSymbols.drawableFor(step.weatherSymbol), shadowOf(cell.compoundDrawables[1]).createdFromResId)
        }

        activity.findViewById<View>(R.id.daily_toggle).performClick()
        waitUntil { cards(activity).all { it.findViewById<RecyclerView>(R.id.forecast_list).adapter is DailyAdapter && state(it) == 0 } }
        // The daily snapshot gets Europe/London as its time zone before filtering, so its first
        // step and day name line up with the card's.
        val day = service.getDailySnapshot(api.server.url() + "/v1/snapshots/daily/gcpvj0duq").blockingGet()
            .apply { setTimezoneId("Europe/London") }.filterSteps().first()
        // A daily cell is the short day name, a newline, then the day and night temperatures
        // joined by " / ".
        assertEquals("${day.dayShortName}\n${TemperatureFormatter.formatTemperature(day.dayActualTempCelsius, false)}" +
            " / ${TemperatureFormatter.formatTemperature(day.nightActualTempCelsius, false)}", firstCell(cards(activity)[0]).text.toString())
        assertTrue(activity.findViewById<View>(R.id.daily_toggle).isSelected)
    }

    @Test
    fun withoutSavedLocationsTheEmptyStateLeadsToSearchAndThePickedPlacesForecastWhichAddsItsCard() {
        val activity = open()
        val emptyState = activity.findViewById<View>(R.id.empty_state)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.dashboard).visibility)
        assertEquals(View.VISIBLE, emptyState.visibility)
        emptyState.findViewById<View>(R.id.search_button).performClick()
        // nextStartedActivityForResult keeps the intent, which receiveResult needs to route the
        // answer back to the dashboard.
        val search = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SearchActivity::class.java.name, search.intent.component!!.className)

        val exeter = MetLocation().apply { name = "Exeter"; area = "Devon"; type = "Towns"; geohash = "gcj2x948n"; decodeCoordinates(geohash) }
        // Result code 6 with the picked place in the location extra makes the dashboard open that
        // place's forecast.
        shadowOf(activity).receiveResult(search.intent, 6, Intent().putExtra("location", exeter))
        shadowOf(Looper.getMainLooper()).idle()
        val opened = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ForecastActivity::class.java.name, opened.intent.component!!.className)
        assertEquals("Exeter", opened.intent.getParcelableExtra<MetLocation>("location")!!.name)

        // The forecast of a place that is not saved offers to add it; adding saves it and answers 6.
        val forecast = Robolectric.buildActivity(ForecastActivity::class.java, opened.intent).setup().get()
        waitUntil { forecast.findViewById<View>(R.id.cards).visibility == View.VISIBLE }
        val toolbar = forecast.findViewById<Toolbar>(R.id.toolbar)
        // Idling lets the options menu be built before its items are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(forecast.getString(R.string.forecast_add_location), toolbar.menu.findItem(R.id.add_location).title.toString())
        // performIdentifierAction returns true only when the item was handled.
        assertTrue(toolbar.menu.performIdentifierAction(R.id.add_location, 0))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(6, shadowOf(forecast).resultCode)
        assertEquals(listOf("Exeter"), LocationStore.getLocations().map { it.name })
        // Saved as search saves a place, with its site's region for alerts.
        assertEquals("sw", SelraRaApplication.appComponent.preferencesManager.getPollenRegion("gcj2x948n"))
        assertEquals("Exeter added to your locations", ShadowToast.getTextOfLatestToast())
        // Once the place is saved, the add item is removed from the menu.
        assertNull(toolbar.menu.findItem(R.id.add_location))

        // Passing result 6 back to the dashboard makes it load a card for the newly saved place.
        shadowOf(activity).receiveResult(opened.intent, 6, null)
        waitUntil { cards(activity).singleOrNull()?.let { state(it) == 0 } == true }
        // The card shows the name with the area in brackets.
        assertEquals("Exeter (Devon)", cards(activity).single().findViewById<TextView>(R.id.location_text).text.toString())
    }

    @Test
    fun aFailedLoadShowsTheCardsErrorState() {
        // A location with zero coordinates and no geohash is expected to fail loading.
        LocationStore.saveLocations(listOf(MetLocation().apply { name = "Nowhere"; latitude = 0.0; longitude = 0.0 }), false)
        val activity = open()
        // Compares with the enum's orderId, so the check follows that state's flipper index rather
        // than a literal.
        waitUntil { cards(activity).singleOrNull()?.let { state(it) } == WeatherSnapshotView.ViewState.ERROR_LOADING_FORECAST.orderId }
    }

    @Test
    fun menuCardsAndBannerOpenTheirScreens() {
        save("gcj2x948n")
        val activity = open()
        // Also waits for a warning on the card, because the warning banner is clicked below.
        waitUntil { cards(activity).singleOrNull()?.let { state(it) == 0 && it.shownWarning.isPresent } == true }
        // Each next() takes the next started activity from the queue, so the calls must follow the
        // clicks one by one.
        fun next() = shadowOf(activity).nextStartedActivity.component!!.className
        shadowOf(activity).clickMenuItem(R.id.menu_edit)
        assertEquals(EditActivity::class.java.name, next())
        shadowOf(activity).clickMenuItem(R.id.menu_settings)
        assertEquals(SettingsActivity::class.java.name, next())
        val card = cards(activity).single()
        card.findViewById<View>(R.id.header).performClick()
        assertEquals(ForecastActivity::class.java.name, next())
        card.findViewById<View>(R.id.warning_banner).performClick()
        assertEquals(WarningCentreActivity::class.java.name, next())
        activity.findViewById<View>(R.id.long_range_button).performClick()
        assertEquals(LongRangeActivity::class.java.name, next())
    }

    @Test
    fun aLaterLaunchAsksForARatingInTheDashboardsFeedbackCard() {
        save("gcj2x948n")
        // Sets the launch counter to RATE_AFTER_LAUNCHES before opening, the threshold at which
        // the dashboard is expected to ask for a rating.
        SelraRaApplication.appComponent.preferencesManager.appLaunchCount = WeatherViewModel.RATE_AFTER_LAUNCHES
        val activity = open()
        val card = activity.findViewById<ViewGroup>(R.id.feedback_wrapper).findViewWithTag<FeedbackView>("feedback")
        assertEquals(View.VISIBLE, card.visibility)
    }

    @Test
    fun unitsChosenInCustomiseShowOnTheCardsOnReturn() {
        save("gcj2x948n")
        val activity = open()
        waitUntil { cards(activity).singleOrNull()?.let { state(it) } == 0 }
        shadowOf(activity).clickMenuItem(R.id.menu_settings)
        val settings = shadowOf(activity).nextStartedActivityForResult
        // Builds the customise screen on its own and taps the option at index 2; the choice must
        // be stored where the dashboard reads it.
        Robolectric.buildActivity(SettingsCustomiseActivity::class.java).setup().get()
            .findViewById<RadioGroup>(R.id.units_options).getChildAt(2).performClick()
        // The result is RESULT_CANCELED, so the cards must pick up the new units on return
        // whatever the result code.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        val step = service.getHourlySnapshot(api.server.url() + "/v1/snapshots/hourly/gcj2x948n").blockingGet().filterSteps().first()
        // The flag true is the temperature format the card is expected to use after the units
        // change.
        waitUntil { firstCell(cards(activity).single()).text.endsWith(TemperatureFormatter.formatTemperature(step.actualTempCelsius, true)) }
    }

    @Test
    fun aWarningTappedWithTheDeviceLocationKnownOpensTheCentreAndLeavesTheSavedPlaces() {
        save("gcj2x948n")
        val saved = LocationStore.getLocations().map { it.geohash }
        val app = RuntimeEnvironment.getApplication()
        // Permission, an enabled location manager and a simulated GPS fix give the dashboard a
        // device location, which the first card is expected to show as Cardiff.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = app.getSystemService(LocationManager::class.java)
        shadowOf(manager).setLocationEnabled(true)
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 51.48; longitude = -3.18; time = System.currentTimeMillis()
        })
        val activity = open()
        // The device-location card comes first, so the saved place's card is at index 1.
        waitUntil { cards(activity).size == 2 && cards(activity)[1].shownWarning.isPresent }
        assertEquals("Cardiff", cards(activity)[0].findViewById<TextView>(R.id.location_text).text.toString())

        cards(activity)[1].findViewById<View>(R.id.warning_banner).performClick()
        assertEquals(WarningCentreActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The saved list is unchanged, so neither tapping the warning nor the device location
        // added a place.
        assertEquals(saved, LocationStore.getLocations().map { it.geohash })
    }
}
