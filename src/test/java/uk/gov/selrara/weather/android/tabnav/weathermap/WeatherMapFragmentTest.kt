/*
 * Drives the map tab of TabNavActivity under Robolectric against the ApiStandIn server and checks
 * what WeatherMapFragment shows. openTab builds the activity, switches the bottom navigation and
 * idles the main looper. The fragment and layer helpers reach into the navigation host and the map
 * container, so they work only after openTab has run. Answers come back on other threads, so each
 * test polls the fragment's view model with waitUntil before it asserts. The activity controller
 * is kept in a field because the recreation test needs it after openTab returns.
 */
package uk.gov.selrara.weather.android.tabnav.weathermap

import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.squareup.picasso.PicassoProvider
import maplayers.DefaultMapLayerFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.maplibre.android.style.sources.ImageSource
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import uk.gov.selrara.imaging.sdk.android.library.model.MapLayerType
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.controllers.settings.customise.SettingsCustomiseActivity
import uk.gov.selrara.weather.android.tabnav.TabNavActivity
import uk.gov.selrara.weather.android.testing.ApiStandIn
import uk.gov.selrara.weather.android.testing.waitUntil
import utils.DateUtils
import viewmodel.WeatherMapViewModel.LoadingState

@RunWith(RobolectricTestRunner::class)
class WeatherMapFragmentTest {

    @get:Rule
    val api = ApiStandIn()
    private lateinit var controller: ActivityController<TabNavActivity>

    /** Opens the app (the dashboard first) and then the map tab. */
    private fun openTab(): TabNavActivity {
        // Robolectric does not create manifest content providers by itself, so the Picasso
        // provider is set up before any image loads.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        controller = Robolectric.buildActivity(TabNavActivity::class.java).setup()
        // Selects the item R.id.navigation_settings. fragment() below casts whatever becomes the
        // primary navigation fragment to WeatherMapFragment, so that cast fails if another screen
        // ends up shown.
        controller.get().findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.navigation_settings
        // Runs the fragment transaction that the navigation change posted, before the activity is
        // handed back.
        shadowOf(Looper.getMainLooper()).idle()
        return controller.get()
    }

    /**
     * Throws a NullPointerException when the navigation host is missing, and a ClassCastException
     * when the current screen is not the map.
     */
    private fun fragment(activity: TabNavActivity) = activity.supportFragmentManager
        .findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment as WeatherMapFragment

    private fun layer(activity: TabNavActivity) =
        fragment(activity).childFragmentManager.findFragmentById(R.id.mapContainer) as DefaultMapLayerFragment

    /**
     * Each layer button is an included layout whose clickable part has the inner id R.id.button.
     * The looper is idled so the click's work runs before returning.
     */
    private fun choose(activity: TabNavActivity, layerButton: Int) {
        activity.findViewById<View>(layerButton).findViewById<View>(R.id.button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun choosingALayerLoadsItsStepsInOrderItsLegendAndItsImages() {
        val activity = openTab()
        val viewModel = fragment(activity).viewModel!!
        // The default layer is rainfall. Waiting for it first keeps its late answer from being
        // taken for the temperature data below.
        waitUntil { viewModel.mapData.value?.type == MapLayerType.RAINFALL_FORECAST }

        choose(activity, R.id.temperatureLayer)
        // the rainfall image may still be there when the steps arrive: wait for the first step's own
        waitUntil { viewModel.mapData.value?.type == MapLayerType.TEMPERATURE &&
            viewModel.layerImage.value?.first == viewModel.mapData.value!!.mapLayerTimesSteps[0].stepName }
        val info = viewModel.mapData.value!!
        // There are forty steps three hours apart. zipWithNext gives 39 pairs, each gap is 3 ×
        // 3,600,000 = 10,800,000 ms, and the whole run spans 117 hours.
        assertEquals(40, info.timestamps.size)
        assertTrue(info.timestamps.zipWithNext().all { (a, b) -> b - a == 3 * 3_600_000L })
        assertEquals(info.mapLayerTimesSteps[0].stepName, viewModel.layerImage.value!!.first)
        assertEquals(MapLayerType.TEMPERATURE, fragment(activity).mapSettings!!.mapLayerType)
        // The tab's own title (legendTitle) reads the bare layer name, while the legend inside the
        // layer fragment (legend_title) adds the unit.
        assertEquals("Temperature", activity.findViewById<TextView>(R.id.legendTitle).text.toString())
        var map: MapLibreMap? = null
        // The callback may run later, so map stays null until it fires. The wait below covers both
        // the callback and the style loading.
        activity.findViewById<MapView>(R.id.mapView).getMapAsync { map = it }
        waitUntil { map?.style?.getSource(DefaultMapLayerFragment.LAYER_ID) is ImageSource }

        val legend = layer(activity).requireView().findViewById<WeatherLegend>(R.id.legend)
        assertEquals(View.VISIBLE, legend.visibility)
        assertEquals("Temperature (°C)", legend.findViewById<TextView>(R.id.legend_title).text.toString())
        assertEquals(8, legend.findViewById<LinearLayout>(R.id.legend_indicators).childCount)

        // the info screen groups the rainfall colours as light (1), moderate (3) and heavy (4)
        legend.findViewById<View>(R.id.legend_info_button).performClick()
        // The info button starts an activity. Robolectric records its intent instead of launching
        // it, so the screen is built from that intent by hand.
        val info2 = shadowOf(activity).nextStartedActivity
        val screen = Robolectric.buildActivity(WeatherLegendInfoActivity::class.java, info2).setup().get()
        assertEquals(listOf(1, 3, 4), listOf(R.id.legendLightBlock, R.id.legendModerateBlock, R.id.legendHeavyBlock)
            .map { screen.findViewById<LinearLayout>(it).childCount })

        // pressure has no legend
        choose(activity, R.id.surfacePressureLayer)
        // The view check guards requireView on the next line, which throws while the layer
        // fragment has no view.
        waitUntil { viewModel.mapData.value?.type == MapLayerType.PRESSURE_FORECAST && layer(activity).view != null }
        waitUntil { layer(activity).requireView().findViewById<WeatherLegend>(R.id.legend).visibility == View.GONE }
    }

    /**
     * Reads the text of the inner R.id.button of each included button, in the order the ids are
     * listed.
     */
    @Test
    fun eachLayerButtonReadsItsLayersName() {
        val activity = openTab()
        assertEquals(listOf("Rainfall", "Temperature", "Surface pressure", "Cloud cover", "Cloud and rain"),
            listOf(R.id.rainfallLayer, R.id.temperatureLayer, R.id.surfacePressureLayer, R.id.cloudCoverLayer, R.id.cloudAndRainLayer)
                .map { activity.findViewById<View>(it).findViewById<TextView>(R.id.button).text.toString() })
    }

    @Test
    fun accessibleRainfallColoursSwitchedOnInCustomiseShowInTheLegendAndItsInfo() {
        // The switch is clicked in its own activity before openTab runs. The map tab built
        // afterwards must therefore take the choice from what was stored, not from that activity.
        Robolectric.buildActivity(SettingsCustomiseActivity::class.java).setup().get()
            .findViewById<SwitchCompat>(R.id.accessible_rainfall_switch).performClick()
        val activity = openTab()
        waitUntil { fragment(activity).viewModel!!.mapData.value?.type == MapLayerType.RAINFALL_FORECAST && layer(activity).view != null }
        val legend = layer(activity).requireView().findViewById<WeatherLegend>(R.id.legend)
        // The cast fails unless the first indicator's background is a plain ColorDrawable.
        val first = legend.findViewById<LinearLayout>(R.id.legend_indicators).getChildAt(0).background as ColorDrawable
        assertEquals(activity.getColor(R.color.legend_1), first.color)

        legend.findViewById<View>(R.id.legend_info_button).performClick()
        val screen = Robolectric.buildActivity(WeatherLegendInfoActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals(screen.getString(R.string.legend_forecast_info), screen.findViewById<TextView>(R.id.legendTitle).text.toString())
    }

    @Test
    fun movingTheThumbWheelShowsAnotherStep() {
        val activity = openTab()
        val viewModel = fragment(activity).viewModel!!
        // Waits for the first image so that mapData is set before the following lines read it.
        waitUntil { viewModel.layerImage.value != null }
        val wheel = activity.findViewById<ThumbWheelView>(R.id.thumbWheel)
        val steps = viewModel.mapData.value!!

        // Scrolls by three item widths, taking the first child's width as the width of every item.
        // With 120-pixel items that is 360 pixels, which should bring step index 3 under the
        // selector.
        wheel.recyclerView.scrollBy(wheel.recyclerView.getChildAt(0).width * 3, 0)
        waitUntil { viewModel.layerImage.value!!.first == steps.mapLayerTimesSteps[3].stepName }
        // The wheel's label shows the same step's time, formatted through DateUtils.formatTime.
        assertEquals(DateUtils.formatTime(activity, steps.timestamps[3]), wheel.binding.timeLabel.text.toString())
    }

    @Test
    fun chosenLayerIsBackAfterTheScreenIsRecreated() {
        var activity = openTab()
        choose(activity, R.id.cloudCoverLayer)
        // recreate destroys and rebuilds the activity, so the old reference is stale and is
        // replaced from the controller below.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        activity = controller.get()
        // The layer choice is checked straight after recreation, before any data arrives. The map
        // data for that layer is awaited last.
        assertEquals(MapLayerType.CLOUD_COVER, fragment(activity).viewModel!!.layerSelection.value)
        assertEquals("Cloud cover", activity.findViewById<TextView>(R.id.legendTitle).text.toString())
        waitUntil { fragment(activity).viewModel!!.mapData.value?.type == MapLayerType.CLOUD_COVER }
    }

    @Test
    fun serverDownShowsTheOfflineStatusWithoutTheWheel() {
        // Stopping the server before the tab opens makes every request fail. The rule's after()
        // still calls stop once more when the test ends.
        api.server.stop()
        val activity = openTab()
        waitUntil { fragment(activity).viewModel!!.loadingState.value == LoadingState.OFFLINE }
        val status = activity.findViewById<TextView>(R.id.statusText)
        assertEquals(View.VISIBLE, status.visibility)
        assertEquals(activity.getString(R.string.weather_map_offline), status.text.toString())
        // The selector is INVISIBLE rather than GONE, so it keeps its place in the layout.
        assertEquals(View.INVISIBLE, activity.findViewById<ThumbWheelView>(R.id.thumbWheel).binding.timeSelector.visibility)
    }
}
