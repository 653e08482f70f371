package uk.gov.selrara.weather.android.controllers.forecast

import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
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
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.controllers.forecast.indicatorInfo.TemperatureInfoActivity
import uk.gov.selrara.weather.android.controllers.forecast.indicatorInfo.detail.DetailInfoActivity
import uk.gov.selrara.weather.android.controllers.forecast.indicatorInfo.pollution.PollutionInfoActivity
import uk.gov.selrara.weather.android.controllers.forecast.indicatorInfo.uv.UvInfoActivity
import uk.gov.selrara.weather.android.controllers.forecast.indicatorInfo.wind.WindInfoActivity
import uk.gov.selrara.weather.android.controllers.settings.customise.SettingsCustomiseActivity
import uk.gov.selrara.weather.android.markdown.MarkdownActivity
import uk.gov.selrara.weather.android.model.Forecast
import uk.gov.selrara.weather.android.model.MetLocation
import uk.gov.selrara.weather.android.testing.ApiStandIn
import uk.gov.selrara.weather.android.testing.waitUntil
import uk.gov.selrara.weather.android.ui.forecast.LongRangeActivity
import utils.TemperatureFormatter

@RunWith(RobolectricTestRunner::class)
class ForecastActivityTest {
    @get:Rule
    val api = ApiStandIn()

    private fun location(name: String, geohash: String) = MetLocation().apply { this.name = name; this.geohash = geohash }

    private fun open(name: String, geohash: String, type: String? = null): ForecastActivity {
        val location = location(name, geohash).apply { this.type = type }
        val intent = ForecastActivity.intent(RuntimeEnvironment.getApplication(), location, 0, null, listOf(location), false)
        val activity = Robolectric.buildActivity(ForecastActivity::class.java, intent).setup().get()
        waitUntil { activity.findViewById<View>(R.id.cards).visibility == View.VISIBLE }
        return activity
    }

    /** The stand-in's forecast for the location, fetched as the screen fetches it. */
    private fun forecast(location: MetLocation): Forecast {
        val api = SelraRaApplication.appComponent.forecastService
        val site = api.getSite(location.latitude, location.longitude).blockingGet().data
        return api.getForecast(site.links.forecastUrl).blockingGet().data
    }

    private fun text(activity: ForecastActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun tabs(activity: ForecastActivity) =
        (activity.findViewById<HorizontalScrollView>(R.id.days_header).getChildAt(0) as LinearLayout)

    @Test
    fun showsTheDaysAndTheSelectedDaysTemperaturesAndAnotherDayOnItsTab() {
        val activity = open("London", "gcpvj0duq")
        val days = forecast(location("London", "gcpvj0duq")).days
        // A tab a day, then the long-range tab.
        assertEquals(days.size + 1, tabs(activity).childCount)
        assertEquals("Today", (tabs(activity).getChildAt(0) as ViewGroup).findViewById<TextView>(R.id.day_of_week).text)
        assertEquals(TemperatureFormatter.formatTemperature(days[0].dayActualTempCelsius, false), text(activity, R.id.high_temperature))
        assertEquals(TemperatureFormatter.formatTemperature(days[0].nightActualTempCelsius, false), text(activity, R.id.low_temperature))
        val firstSunrise = text(activity, R.id.sunrise_time)

        tabs(activity).getChildAt(3).performClick()
        assertEquals(TemperatureFormatter.formatTemperature(days[3].dayActualTempCelsius, false), text(activity, R.id.high_temperature))
        assertNotEquals(firstSunrise, text(activity, R.id.sunrise_time))
        assertTrue(tabs(activity).getChildAt(3).isSelected)
    }

    @Test
    fun aBeachShowsItsTidesAndASummitItsMountainRegion() {
        val beach = open("Fistral Beach", "gbuqgcypd")
        assertEquals(View.VISIBLE, beach.findViewById<View>(R.id.tide_times).visibility)
        assertTrue(text(beach, R.id.tide_date_text).startsWith("Tide times for"))
        assertEquals(View.GONE, beach.findViewById<View>(R.id.mountain_sign_post).visibility)

        val summit = open("Ben Nevis", "gfh7n5s3z")
        assertEquals(View.GONE, summit.findViewById<View>(R.id.tide_times).visibility)
        assertEquals(View.VISIBLE, summit.findViewById<View>(R.id.mountain_sign_post).visibility)
        val signPost = summit.findViewById<View>(R.id.mountain_sign_post).findViewById<ViewGroup>(R.id.markdown_view)
        assertTrue(allText(signPost).contains("West Highlands"))
    }

    @Test
    fun aBeachsSafetyPanelShowsTheAdviceAndItsButtonsOpenTheirHelp() {
        val beach = open("Fistral Beach", "gbuqgcypd", MetLocation.BEACH_TYPE)
        val panel = beach.findViewById<View>(R.id.beach_safety_tips_view)
        assertEquals(View.VISIBLE, panel.visibility)
        assertEquals(View.GONE, beach.findViewById<View>(R.id.beach_safety_messages).visibility)
        val advice = forecast(location("Fistral Beach", "gbuqgcypd")).days[0].beachSafetyAdvice!!
        assertEquals(advice.forecastTableText, text(beach, R.id.forecast_table_text))
        val ripCurrent = panel.findViewById<View>(R.id.rip_current).findViewById<TextView>(R.id.button)
        assertEquals("Rip currents", ripCurrent.text.toString())
        ripCurrent.performClick()
        val help = shadowOf(beach).nextStartedActivity
        assertEquals(MarkdownActivity::class.java.name, help.component!!.className)
        assertEquals(beach.getString(R.string.help_title_rip_currents), help.getStringExtra("activity_title"))
    }

    private fun allText(view: View): String = when (view) {
        is TextView -> view.text.toString()
        is ViewGroup -> (0 until view.childCount).joinToString(" ") { allText(view.getChildAt(it)) }
        else -> ""
    }

    @Test
    fun eachCardsKeyOpensItsScreen() {
        val activity = open("London", "gcpvj0duq")
        val shadow = shadowOf(activity)
        fun keyOf(card: Int) = activity.findViewById<View>(card).findViewById<View>(R.id.key_button)
        keyOf(R.id.uv_view).performClick()
        assertEquals(UvInfoActivity::class.java.name, shadow.nextStartedActivity.component!!.className)
        keyOf(R.id.wind_view).performClick()
        val wind = shadow.nextStartedActivity
        assertEquals(WindInfoActivity::class.java.name, wind.component!!.className)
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
        val level = info.findViewById<TextView>(R.id.level_text).text.toString()
        assertTrue(level, level in listOf("Low", "Moderate", "High", "Very high"))
        assertTrue(info.findViewById<TextView>(R.id.title_text).text.contains("London"))
        val uv = Robolectric.buildActivity(UvInfoActivity::class.java).setup().get()
        assertTrue(uv.findViewById<TextView>(R.id.txt_uv_extreme_exposure).text.startsWith("Extreme"))

        // The long-range tab opens the long-range screen.
        tabs(activity).getChildAt(tabs(activity).childCount - 1).performClick()
        assertEquals(LongRangeActivity::class.java.name, shadow.nextStartedActivity.component!!.className)
    }

    @Test
    fun theLongRangeScreenShowsTheTwoPeriodsTexts() {
        val activity = Robolectric.buildActivity(LongRangeActivity::class.java).setup().get()
        val container = activity.findViewById<LinearLayout>(R.id.forecast_container)
        waitUntil { container.childCount == 2 }
        val first = allText(container.getChildAt(0))
        val second = allText(container.getChildAt(1))
        assertTrue(first, first.contains("Bands of rain will cross the country early in the period"))
        assertTrue(second, second.contains("High pressure is likely to become more dominant"))
        assertEquals(View.VISIBLE, container.getChildAt(0).findViewById<View>(R.id.body).visibility)
    }
}
