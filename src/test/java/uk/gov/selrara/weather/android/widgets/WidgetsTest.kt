package uk.gov.selrara.weather.android.widgets

import android.Manifest
import android.app.Activity
import android.app.Application
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RemoteViews
import android.widget.TextView
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import java.util.UUID
import kotlin.math.roundToInt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAppWidgetManager
import store.LocationStore
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.controllers.widgets.ThemeMode
import uk.gov.selrara.weather.android.logic.widgets.provider.WidgetDaysSimpleProvider
import uk.gov.selrara.weather.android.logic.widgets.provider.WidgetHoursDetailedProvider
import uk.gov.selrara.weather.android.logic.widgets.provider.WidgetHoursSimpleProvider
import uk.gov.selrara.weather.android.model.MetLocation
import uk.gov.selrara.weather.android.testing.ApiStandIn
import uk.gov.selrara.weather.android.testing.waitUntil
import uk.gov.selrara.weather.android.widgets.provider.WidgetNextRainSimpleProvider
import widget.WidgetForecast
import widget.WidgetType
import widgetupdate.WidgetUpdater

/**
 * Makes Robolectric use the shadow below for AppWidgetManager in every test of this class.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WidgetsTest.SerialAppWidgetManager::class])
class WidgetsTest {

    /**
     * Robolectric delivers an explicit broadcast to every receiver whose filter has its action, so
     * each widget broadcast runs in both widget families' receivers, on two threads; the system's
     * widget service takes one update at a time, Robolectric's views do not bear two at once.
     */
    @Implements(AppWidgetManager::class)
    class SerialAppWidgetManager : ShadowAppWidgetManager() {
        @Implementation @Synchronized
        override fun updateAppWidget(appWidgetId: Int, views: RemoteViews) = super.updateAppWidget(appWidgetId, views)
    }

    @get:Rule
    val api = ApiStandIn()
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * A getter, so every access asks for the shadow of the current AppWidgetManager.
     */
    private val widgets get() = shadowOf(AppWidgetManager.getInstance(app))
    private val london = MetLocation().apply { name = "London"; geohash = "gcpvj0duq" }
    private val exeter = MetLocation().apply { name = "Exeter"; geohash = "gcj2x948n" }
    /**
     * Taken when the test instance is built. The difference with a later thread list therefore
     * holds only threads started during this test.
     */
    private val earlierThreads = Thread.getAllStackTraces().keys

    /**
     * Walks depth-first in child order, so the result reads like the widget from top to bottom.
     * Anything that is neither text nor a group, and null, gives nothing.
     */
    private fun texts(view: View?): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun texts(widgetId: Int) = texts(widgets.getViewFor(widgetId))

    /**
     * Returns 0 when the widget has no view yet or no forecast container.
     */
    private fun cells(widgetId: Int) =
        widgets.getViewFor(widgetId)?.findViewById<LinearLayout>(R.id.forecast_container)?.childCount ?: 0

    /** Waits for the threads (plain `Thread-n`) that the widgets' receivers started in this test to end. */
    private fun awaitReceiverThreads() = (Thread.getAllStackTraces().keys - earlierThreads)
        .filter { it.name.startsWith("Thread-") }.forEach { it.join(20_000) }

    /** A placed widget whose placement refresh (nothing set up yet) has run. */
    private fun place(provider: Class<out AppWidgetProvider>, layout: Int): Int =
        widgets.createWidget(provider, layout).also { shadowOf(Looper.getMainLooper()).idle(); awaitReceiverThreads() }

    /**
     * Fetches, blocking, the same hourly snapshot the widget will use, to derive the expected
     * text.
     */
    private fun hourlySnapshot(geohash: String) =
        SelraRaApplication.appComponent.forecastService.getHourlySnapshot("${api.server.url()}/v1/snapshots/hourly/$geohash").blockingGet()

    private fun resultWidgetId(activity: Activity): Int {
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // Returns -1 when the result carries no widget id.
        return shadowOf(activity).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)
    }

    @Test
    fun settingUpANextRainWidgetForASavedLocationDrawsTheStandInForecast() {
        LocationStore.save(london).blockingGet()
        LocationStore.save(exeter).blockingGet()
        val id = place(WidgetNextRainSimpleProvider::class.java, R.layout.widget_next_rain)
        val intent = Intent(app, uk.gov.selrara.weather.android.widgets.controllers.WidgetConfigActivity::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
        val activity = Robolectric.buildActivity(
            uk.gov.selrara.weather.android.widgets.controllers.WidgetConfigActivity::class.java, intent).setup().get()
        val list = activity.findViewById<LinearLayout>(R.id.location_list)
        // "My location" comes first, then the saved locations in the order they were saved.
        assertEquals(listOf("My location", "London", "Exeter"), texts(list))

        // Index 2 is Exeter in the list checked above.
        list.getChildAt(2).performClick()
        activity.findViewById<View>(R.id.use_location_button).performClick()

        assertEquals(id, resultWidgetId(activity))
        assertEquals("Exeter", SelraRaApplication.appComponent.widgetPreferences.getWidget(id)!!.location!!.name)
        val summary = hourlySnapshot(exeter.geohash).weatherSummary!!
        // The summary is polled because the drawing follows a network answer.
        waitUntil { summary in texts(id) }
        assertTrue("Exeter" in texts(id))
    }

    @Test
    fun theOlderSetUpScreenDrawsTheHoursOfTheStandInInItsTheme() {
        LocationStore.save(london).blockingGet()
        val id = place(WidgetHoursDetailedProvider::class.java, R.layout.widget_hours_detailed)
        val intent = Intent(app, uk.gov.selrara.weather.android.controllers.widgets.WidgetConfigActivity::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
        val activity = Robolectric.buildActivity(
            uk.gov.selrara.weather.android.controllers.widgets.WidgetConfigActivity::class.java, intent).setup().get()
        // Picks the second entry in the options container before choosing the dark theme.
        activity.findViewById<LinearLayout>(R.id.options_container).getChildAt(1).performClick()
        activity.findViewById<View>(R.id.theme_dark).performClick()
        activity.findViewById<View>(R.id.confirm_button).performClick()

        assertEquals(id, resultWidgetId(activity))
        val now = System.currentTimeMillis()
        // Takes the next four steps that have not yet ended, rounded with roundToInt, which rounds
        // halves up: 11.5 becomes "12°" and -0.5 becomes "0°".
        val expected = hourlySnapshot(london.geohash).days.flatMap { it.timeSteps }
            .filter { it.dateTimeEndInMillis > now }.take(4).map { "${it.actualTempCelsius!!.roundToInt()}°" }
        val temperatures = { cells: ViewGroup? ->
            (0 until (cells?.childCount ?: 0)).map { cells!!.getChildAt(it).findViewById<TextView>(R.id.txt_temperature).text.toString() }
        }
        waitUntil { temperatures(widgets.getViewFor(id)?.findViewById(R.id.forecast_container)) == expected }
        // The dark theme draws the location name in white.
        assertEquals(Color.WHITE, widgets.getViewFor(id).findViewById<TextView>(R.id.txt_location).currentTextColor)
    }

    @Test
    fun aDarkWidgetsHeadingIsDrawnInTheThemesTextColour() {
        val id = place(WidgetHoursSimpleProvider::class.java, R.layout.widget_hours_simple)
        // No wait follows, so the heading colour must be set by the time update returns.
        WidgetUpdater.update(WidgetForecast(id, WidgetType.WIDGET_TYPE_HOURS_SIMPLE, london, ThemeMode.DARK, 100))
        assertEquals(Color.WHITE, widgets.getViewFor(id).findViewById<TextView>(R.id.txt_weather_heading).currentTextColor)
    }

    @Test
    fun aRefreshBroadcastUpdatesThatWidgetOnly() {
        val ids = List(2) { place(WidgetHoursSimpleProvider::class.java, R.layout.widget_hours_simple) }
        // Both widgets get a forecast through update before only the first is refreshed.
        ids.forEach { WidgetUpdater.update(WidgetForecast(it, WidgetType.WIDGET_TYPE_HOURS_SIMPLE, london, ThemeMode.AUTO, 100)) }

        app.sendBroadcast(WidgetRefreshBroadcastReceiver.buildRefreshIntent(app, ids[0]))

        // The refreshed widget fills four cells while the other still has none, showing the
        // broadcast reached only the widget whose id it carried.
        waitUntil { cells(ids[0]) == 4 }
        assertTrue("Now" in texts(ids[0]))
        assertEquals(0, cells(ids[1]))
    }

    @Test
    fun afterABootTheWidgetsAreDrawnFromWhatWasKept() {
        val id = place(WidgetDaysSimpleProvider::class.java, R.layout.widget_days_simple)
        // A day is 24 × 3,600,000 ms, so the second saved step falls one day after the first.
        val day = 86_400_000L
        SelraRaApplication.appComponent.widgetPreferences.saveWidget(
            WidgetForecast(id, WidgetType.WIDGET_TYPE_DAYS_SIMPLE, exeter, ThemeMode.LIGHT, 100).apply {
                steps = listOf(WidgetForecast.Step(System.currentTimeMillis(), 1, null, 12.0),
                    WidgetForecast.Step(System.currentTimeMillis() + day, 7, null, 10.0))
            })
        // With the server down, the boot redraw can only use the saved steps.
        api.server.stop()

        // Called directly rather than through a broadcast. The looper and the receiver's threads
        // are then run out before anything is read.
        WidgetBootReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        awaitReceiverThreads()

        // Two saved steps give two cells, with the location name as the first text.
        assertEquals(2, cells(id))
        assertEquals("Exeter", texts(id)[0])
        assertTrue("Today" in texts(id))
    }

    @Test
    fun thePeriodicRefreshIsScheduledOnceUnderItsName() {
        // The provider is enabled and then the refresh is scheduled explicitly. The unique name
        // must leave one unfinished entry however many times it was enqueued.
        WidgetDaysSimpleProvider().onEnabled(app)
        WidgetRefreshJob.schedulePeriodicRefresh(app)

        val work = WorkManager.getInstance(app)
            .getWorkInfosForUniqueWork("uk.gov.selrara.weather.widget.MET_WIDGET_PERIODIC_REFRESH").get()
        assertEquals(1, work.count { !it.state.isFinished })
        // The boot receiver is also expected to be enabled as a component.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            app.packageManager.getComponentEnabledSetting(ComponentName(app, WidgetBootReceiver::class.java)))
    }

    @Test
    fun aRefreshRunOfEitherJobLeavesNoPoolThreadBehind() {
        // Built by reflection as in PinpointWorkTest: the job reads none of the executors or updaters.
        val params = WorkerParameters::class.java.constructors.single().newInstance(UUID.randomUUID(), Data.EMPTY,
            emptyList<String>(), WorkerParameters.RuntimeExtras(), 0, 0, null, null, null, null, null) as WorkerParameters
        // Records the threads alive before the jobs run, so only new ones are checked.
        val before = Thread.getAllStackTraces().keys
        // Two refresh job classes from different packages, each run to completion. get() blocks
        // until the future returned by startWork finishes.
        for (job in listOf(WidgetRefreshJob(app, params), uk.gov.selrara.weather.android.logic.widgets.WidgetRefreshJob(app, params))) {
            assertEquals(ListenableWorker.Result.success(), job.startWork().get())
        }
        // "pool-" is the name prefix of threads from the standard Executors thread factory. Each
        // such thread is given 5 seconds to end.
        val pools = (Thread.getAllStackTraces().keys - before).filter { it.name.startsWith("pool-") }
        pools.forEach { it.join(5_000) }
        assertEquals(0, pools.count { it.isAlive })
    }

    @Test
    fun anUpgradeSchedulesTheWidgetRefreshAgainAndOtherBroadcastsDoNothing() {
        place(WidgetDaysSimpleProvider::class.java, R.layout.widget_days_simple)
        val name = "uk.gov.selrara.weather.widget.MET_WIDGET_PERIODIC_REFRESH"
        // Cancels any refresh queued by the placement and waits, so the counts below start at 0.
        WorkManager.getInstance(app).cancelUniqueWork(name).result.get()
        val receiver = uk.gov.selrara.weather.android.logic.widgets.AppUpgradedReceiver()
        val scheduled = { WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get().count { !it.state.isFinished } }

        // A boot broadcast reaching this receiver schedules nothing. Only the package-replaced
        // action does.
        receiver.onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertEquals(0, scheduled())
        receiver.onReceive(app, Intent(Intent.ACTION_MY_PACKAGE_REPLACED))
        assertEquals(1, scheduled())
    }

    @Test
    fun tappingRefreshOnAWidgetThatFollowsTheDeviceWaitsForAFixAndDrawsThatPlace() {
        // Both location permissions and an enabled location service are set before the refresh
        // screen asks for a fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locationManager = app.getSystemService(LocationManager::class.java)
        shadowOf(locationManager).setLocationEnabled(true)
        val id = place(WidgetNextRainSimpleProvider::class.java, R.layout.widget_next_rain)
        // A null location makes the widget follow the device.
        WidgetUpdater.update(WidgetForecast(id, WidgetType.WIDGET_TYPE_NEXT_RAIN_SIMPLE, null, ThemeMode.AUTO, 100))
        val intent = Intent(app, WidgetRefreshActivity::class.java).putExtra("widget_id", id).putExtra("requires_current_location", true)
        val activity = Robolectric.buildActivity(WidgetRefreshActivity::class.java, intent).setup().get()
        // Before any fix, the screen shows the waiting text.
        assertEquals(app.getString(R.string.appwidget_location_wait_waiting), activity.findViewById<TextView>(R.id.txt_status).text)

        val cardiff = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 51.48; longitude = -3.18; time = System.currentTimeMillis(); accuracy = 5f
        }
        // Delivers a fix at 51.48, -3.18 to the location manager's listeners.
        shadowOf(locationManager).simulateLocation(cardiff)

        // The activity finishes once it has a fix. The widget is then redrawn with the place name
        // for those coordinates.
        waitUntil { activity.isFinishing }
        waitUntil { "Cardiff" in texts(id) }
    }
}
