/*
 * Drives ForecastActivity and the screens it opens under Robolectric, with the api rule in force,
 * for a few fixed places: a city, a coastal town, beaches and a summit. The helpers fetch a
 * place's site and forecast through the app's own forecastService, the same chain the screen uses,
 * so each expected text or count is worked out from that data rather than written in. Each test
 * opens the screen through an intent, waits until the cards are visible, then reads views, clicks
 * them and checks the next started activity's class and extras.
 */
package uk.gov.selrara.weather.android.controllers.forecast

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import managers.WarningsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import settings.NotificationSettings
import store.LocationStore
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.WeatherMapActivity
import uk.gov.selrara.weather.android.controllers.forecast.indicatorInfo.TemperatureInfoActivity
import uk.gov.selrara.weather.android.controllers.forecast.indicatorInfo.detail.DetailInfoActivity
import uk.gov.selrara.weather.android.controllers.forecast.indicatorInfo.pollution.PollutionInfoActivity
import uk.gov.selrara.weather.android.controllers.forecast.indicatorInfo.uv.UvInfoActivity
import uk.gov.selrara.weather.android.controllers.forecast.indicatorInfo.wind.WindInfoActivity
import uk.gov.selrara.weather.android.controllers.settings.customise.SettingsCustomiseActivity
import uk.gov.selrara.weather.android.controllers.settings.notifications.alerts.NotificationAlertsActivity
import uk.gov.selrara.weather.android.improverTrial.ImproverTrialOptInActivity
import uk.gov.selrara.weather.android.markdown.MarkdownActivity
import uk.gov.selrara.weather.android.model.Forecast
import uk.gov.selrara.weather.android.model.MetLocation
import uk.gov.selrara.weather.android.model.MetSite
import uk.gov.selrara.weather.android.testing.ApiStandIn
import uk.gov.selrara.weather.android.testing.waitUntil
import uk.gov.selrara.weather.android.ui.forecast.ForecastDaysHeaderView
import uk.gov.selrara.weather.android.ui.forecast.ForecastIndicatorView
import uk.gov.selrara.weather.android.ui.forecast.ForecastIndicatorViewImpl
import uk.gov.selrara.weather.android.ui.forecast.LongRangeActivity
import uk.gov.selrara.weather.android.ui.forecast.MountainSignPostView
import uk.gov.selrara.weather.android.ui.forecast.cardViews.PollenView
import utils.TemperatureFormatter
import uk.gov.selrara.weather.android.improverTrial.ImproverTrialStatusHelper

@RunWith(RobolectricTestRunner::class)
class ForecastActivityTest {
    @get:Rule
    val api = ApiStandIn()

    /**
     * Only the name and geohash are set; the helpers later read latitude and longitude from this
     * object without setting them.
     */
    private fun location(name: String, geohash: String) = MetLocation().apply { this.name = name; this.geohash = geohash }

    private fun open(name: String, geohash: String, type: String? = null): ForecastActivity {
        val location = location(name, geohash).apply { this.type = type }
        // The location is passed as the only entry of the list, at index 0; the other arguments
        // are the same for every test.
        return open(ForecastActivity.intent(RuntimeEnvironment.getApplication(), location, 0, null, listOf(location), false))
    }

    private fun open(intent: Intent): ForecastActivity {
        val activity = Robolectric.buildActivity(ForecastActivity::class.java, intent).setup().get()
        // Views are read only once the cards container is visible, which the tests take as the
        // forecast having been bound.
        waitUntil { activity.findViewById<View>(R.id.cards).visibility == View.VISIBLE }
        return activity
    }

    /**
     * Looks up the site by latitude and longitude, blocking until the answer comes.
     */
    private fun site(location: MetLocation): MetSite =
        SelraRaApplication.appComponent.forecastService.getSite(location.latitude, location.longitude).blockingGet().data

    /** The stand-in's forecast for the location, fetched as the screen fetches it. */
    private fun forecast(location: MetLocation): Forecast =
        SelraRaApplication.appComponent.forecastService.getForecast(site(location).links.forecastUrl).blockingGet().data

    private fun text(activity: ForecastActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * The days header is a HorizontalScrollView whose single child is the row of tabs.
     */
    private fun tabs(activity: ForecastActivity) =
        (activity.findViewById<HorizontalScrollView>(R.id.days_header).getChildAt(0) as LinearLayout)

    @Test
    fun showsTheDaysAndTheSelectedDaysTemperaturesAndAnotherDayOnItsTab() {
        val activity = open("London", "gcpvj0duq")
        val days = forecast(location("London", "gcpvj0duq")).days
        // A tab a day, then the long-range tab.
        assertEquals(days.size + 1, tabs(activity).childCount)
        // Before any click the first day is selected: its tab reads Today, and the high and low
        // are that day's day and night temperatures.
        assertEquals("Today", (tabs(activity).getChildAt(0) as ViewGroup).findViewById<TextView>(R.id.day_of_week).text)
        assertEquals(TemperatureFormatter.formatTemperature(days[0].dayActualTempCelsius, false), text(activity, R.id.high_temperature))
        assertEquals(TemperatureFormatter.formatTemperature(days[0].nightActualTempCelsius, false), text(activity, R.id.low_temperature))
        // The first day's sunrise is kept to show that choosing another day changes it.
        val firstSunrise = text(activity, R.id.sunrise_time)

        // Child 3 is the fourth day's tab; clicking it selects that day and shows its
        // temperatures.
        tabs(activity).getChildAt(3).performClick()
        assertEquals(TemperatureFormatter.formatTemperature(days[3].dayActualTempCelsius, false), text(activity, R.id.high_temperature))
        assertNotEquals(firstSunrise, text(activity, R.id.sunrise_time))
        assertTrue(tabs(activity).getChildAt(3).isSelected)
    }

    @Test
    fun theDaysHeaderBoundAgainWithMoreDaysAndNoWarningsHasNoBadgeAndOneLongRangeTabLast() {
        val exeter = location("Exeter", "gcj2x948n")
        val activity = open("Exeter", "gcj2x948n")
        val days = forecast(exeter).days
        // Counts visible warning badges on the day tabs only, indexes 0 to days.size - 1, leaving
        // the long-range tab out.
        fun badges() = (0 until days.size).count { tabs(activity).getChildAt(it).findViewById<View>(R.id.warning_badge).visibility == View.VISIBLE }
        assertTrue(badges() > 0)
        // Bound again with one more day, a copy of the last, and a new WarningsManager, the row is
        // rebuilt rather than added to: with 7 days it ends with 9 children, the long-range
        // TextView at index 8, and no badge is expected.
        activity.findViewById<ForecastDaysHeaderView>(R.id.days_header).bindDays(days + days.last(), "Europe/London", null, WarningsManager(), exeter, true)
        assertEquals(days.size + 2, tabs(activity).childCount)
        assertTrue(tabs(activity).getChildAt(days.size + 1) is TextView)
        assertEquals(0, badges())
    }

    @Test
    fun aBeachShowsItsTidesAndASummitItsMountainRegion() {
        val beach = open("Fistral Beach", "gbuqgcypd")
        // The beach is opened without a type here, and the tide card still shows for it.
        assertEquals(View.VISIBLE, beach.findViewById<View>(R.id.tide_times).visibility)
        assertTrue(text(beach, R.id.tide_date_text).startsWith("Tide times for"))
        assertEquals(View.GONE, beach.findViewById<View>(R.id.mountain_sign_post).visibility)

        val summit = open("Ben Nevis", "gfh7n5s3z")
        assertEquals(View.GONE, summit.findViewById<View>(R.id.tide_times).visibility)
        assertEquals(View.VISIBLE, summit.findViewById<View>(R.id.mountain_sign_post).visibility)
        // The sign post's text sits in its markdown view; allText joins all the text found in it.
        val signPost = summit.findViewById<View>(R.id.mountain_sign_post).findViewById<ViewGroup>(R.id.markdown_view)
        assertTrue(allText(signPost).contains("West Highlands"))
        // Bound again to a site with no mountain region, it hides.
        summit.findViewById<MountainSignPostView>(R.id.mountain_sign_post).bind(site(location("Fistral Beach", "gbuqgcypd")), SelraRaApplication.appComponent.analyticsTracker)
        assertEquals(View.GONE, summit.findViewById<View>(R.id.mountain_sign_post).visibility)
    }

    /** The "Next ... tide" rows under the tides card's direction text. */
    private fun nextTideRows(activity: ForecastActivity): List<String> {
        // The next tides container sits inside the tide card, and each of its children is taken as
        // one TextView row.
        val container = activity.findViewById<View>(R.id.tide_times).findViewById<ViewGroup>(R.id.next_tides_container)
        return (0 until container.childCount).map { (container.getChildAt(it) as TextView).text.toString() }
    }

    @Test
    fun aLaterDaysTidesCardShowsThatDaysTidesWithoutTheRowsOfTheTideNow() {
        val beach = open("Fistral Beach", "gbuqgcypd", MetLocation.BEACH_TYPE)
        val days = forecast(location("Fistral Beach", "gbuqgcypd")).days
        val card = beach.findViewById<View>(R.id.tide_times)
        // Today: the next tides from now, two at most.
        val next = days[0].tideTimes!!.filter { it.getDateTimeInMillis() > System.currentTimeMillis() }.take(2)
        // Each expected row joins the word Next, the tide's event, its height in metres and its
        // time formatted for the screen.
        assertEquals(next.map { "Next ${it.event} tide (${it.height}m) at ${it.getFormattedDateTime(beach)}" }, nextTideRows(beach))

        // Child 2 selects the third day: the date text then uses that day's first tide, the list
        // holds all of that day's tides, and the direction text and next-tide rows, which belong
        // to the tide now, are hidden.
        tabs(beach).getChildAt(2).performClick()
        val dayAfterTomorrow = days[2].tideTimes!!
        assertEquals(beach.getString(R.string.tide_times_text, utils.DateUtils.formatDate(dayAfterTomorrow[0].getDateTimeInMillis())),
            text(beach, R.id.tide_date_text))
        assertEquals(dayAfterTomorrow.size, card.findViewById<RecyclerView>(R.id.tide_times_recycler).adapter!!.itemCount)
        assertEquals(View.GONE, card.findViewById<View>(R.id.tide_direction_text).visibility)
        assertEquals(View.GONE, card.findViewById<View>(R.id.next_tides_container).visibility)
        // The rows are removed as well as hidden, so the container has no children left.
        assertEquals(emptyList<String>(), nextTideRows(beach))
    }

    @Test
    fun theMapCardOpensTheWeatherMapAtTheLocation() {
        val activity = open("Exeter", "gcj2x948n")
        val card = activity.findViewById<View>(R.id.map_thumbnail)
        assertEquals(View.VISIBLE, card.visibility)
        assertEquals(activity.getString(R.string.map_title), card.findViewById<TextView>(R.id.title).text.toString())
        // The click goes to the map container inside the card, not to the card itself.
        card.findViewById<View>(R.id.map_container).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(WeatherMapActivity::class.java.name, opened.component!!.className)
        val exeter = location("Exeter", "gcj2x948n")
        // Only create is run on the map screen, and its camera target must equal the location
        // exactly, with no tolerance.
        val map = Robolectric.buildActivity(WeatherMapActivity::class.java, opened).create().get()
        assertEquals(exeter.latitude, map.cameraTarget.value!!.latitude, 0.0)
        assertEquals(exeter.longitude, map.cameraTarget.value!!.longitude, 0.0)
    }

    @Test
    fun managePollenAlertsOpensThePollenAlertsOfTheSavedLocations() {
        // Exeter saved as search saves it: with its site's regions.
        val exeter = location("Exeter", "gcj2x948n")
        val app = SelraRaApplication.appComponent
        // Both the location store and the notification settings get Exeter; London, opened below,
        // is saved in neither, so only Exeter is expected in the alerts list.
        val site = app.forecastService.getSite(exeter.latitude, exeter.longitude).blockingGet().data
        LocationStore.save(exeter).blockingGet()
        NotificationSettings(app.preferencesManager).saveLocation(exeter, site, app.notificationsManager, app.analyticsTracker)

        val activity = open("London", "gcpvj0duq")
        val pollen = activity.findViewById<View>(R.id.pollen_view)
        assertEquals(View.VISIBLE, pollen.visibility)
        val manage = pollen.findViewById<Button>(R.id.manage_alerts_button)
        assertTrue(manage.isShown)
        assertEquals(activity.getString(R.string.manage_pollen_alerts), manage.text.toString())
        manage.performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(NotificationAlertsActivity::class.java.name, opened.component!!.className)
        // The alerts screen is told which alerts to show by the type extra.
        assertEquals("notification_pollen", opened.getStringExtra("type"))

        val alerts = Robolectric.buildActivity(NotificationAlertsActivity::class.java, opened).setup().get()
        assertEquals(activity.getString(R.string.notification_alerts_pollen_title), alerts.findViewById<TextView>(R.id.title_text).text.toString())
        val list = alerts.findViewById<RecyclerView>(R.id.recycler_view)
        // The list is measured and laid out by hand so that its rows exist as children; 1000 by
        // 2000 pixels gives them room.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        assertEquals(listOf("Exeter"), (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.region_locations).text.toString() })
    }

    @Test
    fun thePollenCardLoadsItsAdOnlyWhenAdsAreOn() {
        val london = location("London", "gcpvj0duq")
        val activity = open("London", "gcpvj0duq")
        // Not ad-free: the screen's card loads its ad.
        assertEquals(View.VISIBLE, activity.findViewById<PollenView>(R.id.pollen_view).binding.adView.visibility)
        // A card built apart from the screen and bound with these arguments is expected to keep
        // its ad view gone.
        val card = PollenView(activity, null)
        card.bind(forecast(london).days[0], london, null, "Europe/London", activity.resources, false, false, activity)
        assertEquals(View.GONE, card.binding.adView.visibility)
    }

    @Test
    fun indicatorsReadTheirLevelNamesInATurkishLocaleToo() {
        val default = Locale.getDefault()
        Locale.setDefault(Locale("tr", "TR"))
        try {
            val context = RuntimeEnvironment.getApplication()
            // The attribute points the views at the indicator_level_colors array, as a layout
            // would.
            val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.indicatorLevelColors, "@array/indicator_level_colors").build()
            val indicator = ForecastIndicatorView(context, attrs)
            val indicatorImpl = ForecastIndicatorViewImpl(context, attrs)
            for (level in listOf("High", "Very high")) {
                indicator.setIndicatorValue(level)
                indicatorImpl.setIndicatorValue(level)
                assertEquals(level, indicator.getIndicatorLevel())
                assertEquals(level, indicatorImpl.getIndicatorLevel())
            }
        } finally {
            // The old default is put back even if an assertion fails, so later tests keep their
            // locale.
            Locale.setDefault(default)
        }
    }

    /** The rows of the nearby beaches panel. */
    private fun beachRows(panel: View): List<TextView> {
        // Each child of the beaches list is taken as one TextView row.
        val list = panel.findViewById<LinearLayout>(R.id.beaches_list)
        return (0 until list.childCount).map { list.getChildAt(it) as TextView }
    }

    @Test
    fun nearbyBeachesListTheStandInsBeachesNearestFirstAndATapOpensThatBeachsForecast() {
        val fistral = open("Fistral Beach", "gbuqgcypd", MetLocation.BEACH_TYPE)
        val panel = fistral.findViewById<View>(R.id.nearby_beaches)
        // The panel becomes visible on its own schedule, so the test waits for it as well.
        waitUntil { panel.visibility == View.VISIBLE }
        // The panel opens from its header.
        (panel.findViewById<View>(R.id.title).parent as View).performClick()
        assertTrue(panel.findViewById<View>(R.id.beaches_list).isShown)
        val at = location("Fistral Beach", "gbuqgcypd")
        // The expected beaches come from the same nearby-beaches call, and their order is checked
        // first, nearest first.
        val beaches = SelraRaApplication.appComponent.baseApi.getNearbyBeaches(at.latitude, at.longitude).blockingGet()
        assertEquals(listOf("Watergate Bay", "Perranporth Beach", "Polzeath Beach", "Porthmeor Beach"), beaches.map { it.name })
        // A row's text is the beaches_list string filled with the beach's name and its distance as
        // convertDistance formats it.
        fun row(i: Int) = fistral.getString(R.string.beaches_list, beaches[i].name, TemperatureFormatter.convertDistance(beaches[i].distance))
        // Three, then the row that shows the rest.
        assertEquals(listOf(row(0), row(1), row(2), fistral.getString(R.string.show_more_beaches)), beachRows(panel).map { it.text.toString() })
        // Clicking the show-more row replaces it with the fourth beach's row, so all four beaches
        // show and no show-more row is left.
        beachRows(panel)[3].performClick()
        assertEquals((0..3).map { row(it) }, beachRows(panel).map { it.text.toString() })

        // Tapping the first row starts ForecastActivity for Watergate Bay; its location extra is a
        // beach, so the new screen shows the safety tips and as many tides as that place's first
        // day has.
        beachRows(panel)[0].performClick()
        val opened = shadowOf(fistral).nextStartedActivity
        assertEquals(ForecastActivity::class.java.name, opened.component!!.className)
        val watergate = open(opened)
        assertEquals("Watergate Bay", watergate.title.toString())
        assertTrue(opened.getParcelableExtra<MetLocation>(ForecastActivity.EXTRA_LOCATION)!!.isBeach())
        assertEquals(View.VISIBLE, watergate.findViewById<View>(R.id.beach_safety_tips_view).visibility)
        assertEquals(forecast(location("Watergate Bay", "gbuqvqbx7")).days[0].tideTimes!!.size,
            watergate.findViewById<View>(R.id.tide_times).findViewById<RecyclerView>(R.id.tide_times_recycler).adapter!!.itemCount)

        // A coastal town lists the beach near it.
        val exeter = open("Exeter", "gcj2x948n")
        val exeterPanel = exeter.findViewById<View>(R.id.nearby_beaches)
        waitUntil { exeterPanel.visibility == View.VISIBLE }
        // Only the text before " (" is compared, which drops the part that follows the name.
        assertEquals(listOf("Exmouth Beach"), beachRows(exeterPanel).map { it.text.toString().substringBefore(" (") })
    }

    @Test
    fun theImproverBannerOfAnActiveTrialLeadsToTheOptInScreen() {
        // Setting the trial status default to active makes the banner show; the finally block
        // clears the defaults so no later test sees an active trial.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf(ImproverTrialStatusHelper.STATUS_KEY to "active"))
        try {
            val activity = open("London", "gcpvj0duq")
            val banner = activity.findViewById<View>(R.id.improver_banner)
            assertEquals(View.VISIBLE, banner.visibility)
            assertEquals(activity.getString(R.string.improver_banner_title_not_opted_in), banner.findViewById<TextView>(R.id.title).text.toString())
            banner.findViewById<View>(R.id.find_out_more_button).performClick()
            assertEquals(ImproverTrialOptInActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        } finally {
            FirebaseRemoteConfig.getInstance().setDefaultsAsync(emptyMap())
        }
    }

    @Test
    fun theDetailsCardShowsEachStepsHumidityVisibilityAndPressure() {
        val activity = open("London", "gcpvj0duq")
        val step = forecast(location("London", "gcpvj0duq")).days[0].timeSteps[0]
        val card = activity.findViewById<View>(R.id.more_details)
        val list = card.findViewById<RecyclerView>(R.id.details_list)
        // Builds and binds the first cell straight from the adapter, without laying the list out,
        // and returns its text.
        fun firstCell(): String {
            val holder = list.adapter!!.createViewHolder(list, 0)
            @Suppress("UNCHECKED_CAST")
            (list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(holder, 0)
            return holder.itemView.findViewById<TextView>(R.id.cell_text).text.toString()
        }
        // The second filter tab shows humidity and visibility; the cell's first line is left out
        // and only the rest is compared.
        card.findViewById<View>(R.id.filter_tab2).performClick()
        assertEquals("${step.humidity}%\n${step.visibility}", firstCell().substringAfter("\n"))
        assertTrue(step.visibility in listOf("Very poor", "Poor", "Moderate", "Good", "Very good", "Excellent"))
        card.findViewById<View>(R.id.filter_tab3).performClick()
        // Pressure is rounded to a whole number, so 1013.6 becomes 1014 hPa.
        assertEquals("${Math.round(step.pressureHPA!!)} hPa", firstCell().substringAfter("\n"))
    }

    @Test
    fun theRegionalOutlookLabelsTonightAndEndsDaysThreeToFiveOnTheFifthDay() {
        val activity = open("London", "gcpvj0duq")
        // The test waits for the regional forecast card before reading its labels, here and again
        // after the tab click.
        waitUntil { activity.findViewById<View>(R.id.regional_forecast).visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.regional_outlook_tonight), text(activity, R.id.night_label))
        // Child 2 selects the third day, and the label spans today plus two to today plus four
        // days in London time; if today is the 10th, it starts with the 12th and ends with the
        // 14th.
        tabs(activity).getChildAt(2).performClick()
        waitUntil { activity.findViewById<View>(R.id.regional_forecast).visibility == View.VISIBLE }
        val today = LocalDate.now(ZoneId.of("Europe/London"))
        val format = DateTimeFormatter.ofPattern("d MMMM", Locale.UK)
        assertEquals("${format.format(today.plusDays(2))} to ${format.format(today.plusDays(4))}", text(activity, R.id.day_label))
    }

    @Test
    fun aBeachsSafetyPanelShowsTheAdviceAndItsButtonsOpenTheirHelp() {
        val beach = open("Fistral Beach", "gbuqgcypd", MetLocation.BEACH_TYPE)
        val panel = beach.findViewById<View>(R.id.beach_safety_tips_view)
        assertEquals(View.VISIBLE, panel.visibility)
        // The safety messages view stays hidden while the advice panel shows.
        assertEquals(View.GONE, beach.findViewById<View>(R.id.beach_safety_messages).visibility)
        val advice = forecast(location("Fistral Beach", "gbuqgcypd")).days[0].beachSafetyAdvice!!
        assertEquals(advice.forecastTableText, text(beach, R.id.forecast_table_text))
        val ripCurrent = panel.findViewById<View>(R.id.rip_current).findViewById<TextView>(R.id.button)
        assertEquals("Rip currents", ripCurrent.text.toString())
        // The rip current button opens MarkdownActivity, with the rip currents help title as its
        // activity_title extra.
        ripCurrent.performClick()
        val help = shadowOf(beach).nextStartedActivity
        assertEquals(MarkdownActivity::class.java.name, help.component!!.className)
        assertEquals(beach.getString(R.string.help_title_rip_currents), help.getStringExtra("activity_title"))
    }

    /**
     * Joins the text of every TextView under a view, depth-first with spaces between children;
     * views of other kinds add an empty string.
     */
    private fun allText(view: View): String = when (view) {
        is TextView -> view.text.toString()
        is ViewGroup -> (0 until view.childCount).joinToString(" ") { allText(view.getChildAt(it)) }
        else -> ""
    }

    @Test
    fun eachCardsKeyOpensItsScreen() {
        val activity = open("London", "gcpvj0duq")
        val shadow = shadowOf(activity)
        // Finds the key button inside a card; the temperature card is clicked as a whole below
        // instead.
        fun keyOf(card: Int) = activity.findViewById<View>(card).findViewById<View>(R.id.key_button)
        keyOf(R.id.uv_view).performClick()
        assertEquals(UvInfoActivity::class.java.name, shadow.nextStartedActivity.component!!.className)
        keyOf(R.id.wind_view).performClick()
        val wind = shadow.nextStartedActivity
        assertEquals(WindInfoActivity::class.java.name, wind.component!!.className)
        // The wind screen is built from the intent the key started, and its customise button must
        // open the settings screen.
        val windInfo = Robolectric.buildActivity(WindInfoActivity::class.java, wind).setup().get()
        windInfo.findViewById<View>(R.id.customiseSettingsButton).performClick()
        assertEquals(SettingsCustomiseActivity::class.java.name, shadowOf(windInfo).nextStartedActivity.component!!.className)
        keyOf(R.id.more_details).performClick()
        assertEquals(DetailInfoActivity::class.java.name, shadow.nextStartedActivity.component!!.className)
        activity.findViewById<View>(R.id.temperature_view).performClick()
        assertEquals(TemperatureInfoActivity::class.java.name, shadow.nextStartedActivity.component!!.className)
        keyOf(R.id.air_pollution).performClick()
        val pollution = shadow.nextStartedActivity
        assertEquals(PollutionInfoActivity::class.java.name, pollution.component!!.className)

        // The air pollution screen shows the card's level for the location.
        val info = Robolectric.buildActivity(PollutionInfoActivity::class.java, pollution).setup().get()
        // The level must be one of the four names listed, and the screen's title must name London.
        val level = info.findViewById<TextView>(R.id.level_text).text.toString()
        assertTrue(level, level in listOf("Low", "Moderate", "High", "Very high"))
        assertTrue(info.findViewById<TextView>(R.id.title_text).text.contains("London"))
        // The UV screen is built without an intent, and its extreme exposure text starts with
        // Extreme.
        val uv = Robolectric.buildActivity(UvInfoActivity::class.java).setup().get()
        assertTrue(uv.findViewById<TextView>(R.id.txt_uv_extreme_exposure).text.startsWith("Extreme"))

        // The long-range tab opens the long-range screen.
        tabs(activity).getChildAt(tabs(activity).childCount - 1).performClick()
        assertEquals(LongRangeActivity::class.java.name, shadow.nextStartedActivity.component!!.className)
    }

    @Test
    fun theLongRangeScreenShowsTheTwoPeriodsTexts() {
        // Left before the texts come and then come back to, the screen still shows them.
        val requests = TestScheduler()
        RxJavaPlugins.setIoSchedulerHandler { requests }
        val activity = try {
            // The screen is set up, paused, stopped, restarted, started and resumed before any io
            // work runs; only then are the queued actions triggered.
            Robolectric.buildActivity(LongRangeActivity::class.java).setup().pause().stop().restart().start().resume().get()
                .also { requests.triggerActions() }
        } finally {
            // The schedulers are reset in finally, so other tests get the usual io scheduler even
            // if the screen fails to build.
            RxJavaPlugins.reset()
        }
        val container = activity.findViewById<LinearLayout>(R.id.forecast_container)
        // The container is expected to end up with exactly two children, one per period.
        waitUntil { container.childCount == 2 }
        val first = allText(container.getChildAt(0))
        val second = allText(container.getChildAt(1))
        assertTrue(first, first.contains("Bands of rain will cross the country early in the period"))
        assertTrue(second, second.contains("High pressure is likely to become more dominant"))
        // Each period runs to the day before the next one starts: days 6 to 15, then 16 to 30.
        val today = LocalDate.now(ZoneOffset.UTC)
        // The pattern uses the default locale and gives the weekday, the day number and the short
        // month name.
        val format = DateTimeFormatter.ofPattern("EEEE d MMM", Locale.getDefault())
        fun range(from: Long, to: Long) = "${format.format(today.plusDays(from))} to ${format.format(today.plusDays(to))}"
        assertTrue(first, first.contains(range(5, 14)))
        assertTrue(second, second.contains(range(15, 29)))
        assertEquals(View.VISIBLE, container.getChildAt(0).findViewById<View>(R.id.body).visibility)
    }
}
