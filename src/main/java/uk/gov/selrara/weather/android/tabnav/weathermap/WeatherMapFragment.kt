/*
 * Hosts the weather map screen: a child fragment inside mapContainer draws the chosen layer, and a
 * collapsible legend header shows that layer and offers buttons to switch it. A layer choice goes
 * from a button click into selectLayer, which swaps the child fragment, and then into
 * applyLayerSelection, which writes the type to the view model and to preferences and updates the
 * legend header. The view model's layerSelection is the shared record of the current layer, and
 * onCreateView restores it from preferences. onCreate must run before onCreateView, and every
 * method that uses binding needs the view to exist. When the host is a WeatherMapActivity, its
 * camera targets move the map once observeCameraTarget is called, and trackLayerSelection logs
 * layer changes to analytics.
 */
package uk.gov.selrara.weather.android.tabnav.weathermap

import analytics.Analytics
import org.maplibre.android.MapLibre
import uk.gov.selrara.weather.android.databinding.FragmentWeatherMapBinding
import uk.gov.selrara.weather.android.databinding.MapLayerBinding
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.common.collect.ImmutableMap
import preferences.PreferencesManager
import javax.inject.Inject
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap
import viewmodel.WeatherMapViewModel
import maplayers.DefaultMapLayerFragment
import maplayers.PressureMapLayerFragment
import uk.gov.selrara.imaging.sdk.android.library.model.MapLayerType
import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.WeatherMapActivity
import uk.gov.selrara.weather.android.tabnav.TabNavActivity
import androidx.lifecycle.Observer

/**
 * Fragment that represents the weather map part of the UI.
 */
class WeatherMapFragment : Fragment() {
    /**
     * Filled by injection in onCreate; onCreateView reads the saved layer type from it and
     * applyLayerSelection writes it, so the choice outlasts the fragment.
     */
    @JvmField
    @Inject
    var mapSettings: PreferencesManager? = null

    /**
     * Injection fills this first, then onCreate replaces it with MapLibre.getInstance so the
     * library is set up before the map layout is inflated.
     */
    @JvmField
    @Inject
    var mapInitializer: MapLibre? = null
    /**
     * When true, onCreateView hides the temperature layer button and the footer.
     */
    private var isEmbedded = false
    /**
     * Set in onCreateView; every binding!! use below needs the view to exist.
     */
    private var binding: FragmentWeatherMapBinding? = null
    /**
     * Holds the legend panel's open state so onLegendToggleClick can flip it.
     */
    private var legendExpanded = false
    /**
     * The layer fragment now shown in mapContainer; null until the first selectLayer, which forces
     * that first call to build one.
     */
    private var layerFragment: Fragment? = null
    /**
     * The last layer passed to trackLayerSelection, compared against the next call to decide which
     * event to log.
     */
    private var selectedLayer: MapLayerType? = null

    // The view model for the weather map
    var viewModel: WeatherMapViewModel? = null
        /**
         * Readable from outside, but assigned only in onCreate.
         */
        private set

    /**
     * Each layer click handler passes a fixed type to selectLayer, which rebuilds the map only if
     * that type differs from the current one.
     */
    private fun onRainfallForecastClick(view: View?) {
        selectLayer(MapLayerType.RAINFALL_FORECAST)
    }

    private fun onTemperatureClick(view: View?) {
        selectLayer(MapLayerType.TEMPERATURE)
    }

    private fun onPressureForecastClick(view: View?) {
        selectLayer(MapLayerType.PRESSURE_FORECAST)
    }

    private fun onCloudCoverClick(view: View?) {
        selectLayer(MapLayerType.CLOUD_COVER)
    }

    private fun onCloudAndRainClick(view: View?) {
        selectLayer(MapLayerType.CLOUD_AND_RAIN)
    }

    /**
     * Up navigation from the toolbar is handed to the activity's back handling.
     */
    private fun onNavigationClick(view: View?) {
        requireActivity().onBackPressed()
    }

    /**
     * Puts all five layer buttons in the unselected state: indicator hidden, clickable, and the
     * description formatted with an empty state word.
     */
    private fun resetLayerButtons() {
        updateLayerButton(
            binding!!.layers.rainfallLayer, View.GONE, true,
            getString(R.string.weather_map_rainfall_forecast_button_description, "")
        )
        updateLayerButton(
            binding!!.layers.cloudCoverLayer, View.GONE, true,
            getString(R.string.weather_map_cloud_cover_button_description, "")
        )
        updateLayerButton(
            binding!!.layers.surfacePressureLayer, View.GONE, true,
            getString(R.string.weather_map_surface_pressure_button_description, "")
        )
        updateLayerButton(
            binding!!.layers.temperatureLayer, View.GONE, true,
            getString(R.string.weather_map_temperature_button_description, "")
        )
        updateLayerButton(
            binding!!.layers.cloudAndRainLayer, View.GONE, true,
            getString(R.string.weather_map_cloud_and_rain_button_description, "")
        )
    }

    /**
     * Sets one layer button's selection indicator, clickability and spoken description together so
     * the three stay consistent.
     */
    private fun updateLayerButton(
        layer: MapLayerBinding,
        visibility: Int,
        clickable: Boolean,
        description: String
    ) {
        layer.selectedIndicator.visibility = visibility
        layer.button.isClickable = clickable
        layer.button.contentDescription = description
    }

    private fun selectLayer(type: MapLayerType?) {
        // Builds a new layer when none exists yet or when the type changes. For example, if the
        // view model holds TEMPERATURE, a tap on CLOUD_COVER rebuilds, but TEMPERATURE again only
        // closes the legend.
        if (layerFragment == null || type != viewModel!!.layerSelection.value) {
            // The default fragment serves every layer except pressure. A null type also gets it
            // and leaves the legend header at its defaults.
            layerFragment = DefaultMapLayerFragment()
            when (type) {
                MapLayerType.RAINFALL_FORECAST, MapLayerType.RAINFALL_OBSERVATIONS -> applyLayerSelection(
                    type,
                    R.string.weather_map_title_rainfall_forecast,
                    R.drawable.ic_layer_rainfall
                )

                MapLayerType.CLOUD_COVER -> applyLayerSelection(
                    type,
                    R.string.weather_card_cloud_cover_title,
                    R.drawable.cloud_cover_layer_button
                )

                MapLayerType.PRESSURE_FORECAST -> {
                    // Surface pressure needs its own fragment, so it replaces the default one
                    // created above.
                    layerFragment = PressureMapLayerFragment()
                    applyLayerSelection(
                        type,
                        R.string.weather_map_title_surface_pressure_forecast,
                        R.drawable.ic_layer_surface_pressure
                    )
                }

                MapLayerType.TEMPERATURE -> applyLayerSelection(
                    type,
                    R.string.weather_map_title_temperature_forecast,
                    R.drawable.ic_layer_temperature
                )

                MapLayerType.CLOUD_AND_RAIN -> applyLayerSelection(
                    type,
                    R.string.weather_card_cloud_rainfall_title,
                    R.drawable.cloud_and_rain_layer_button
                )

                else -> {}
            }
            // replace removes the previous layer fragment from mapContainer, so only one layer
            // fragment is attached at a time.
            val transaction = childFragmentManager.beginTransaction()
            transaction.replace(binding!!.mapContainer.id, layerFragment!!)
            transaction.commit()
        } else {
            // Choosing the layer already shown keeps the existing fragment and only collapses the
            // legend.
            setLegendExpanded(false)
        }
    }

    private fun moveCameraToPoint(map: MapLibreMap, point: LatLng) {
        // Recentres on the point and zooms out slightly: at zoom 8.0 the new zoom is 7.7, and each
        // later target zooms out another 0.3.
        map.setCameraPosition(
            CameraPosition.Builder()
                .target(point)
                .zoom(map.cameraPosition.zoom - 0.3)
                .build()
        )
    }

    /**
     * The cast is forced, so reading this while the fragment has no activity throws.
     */
    private val toolbarActionBar: ActionBar?
        get() = (activity as AppCompatActivity?)!!.getSupportActionBar()

    /**
     * Records the new layer in the view model and in preferences, shows its title and icon in the
     * legend header, and closes the legend.
     */
    private fun applyLayerSelection(type: MapLayerType, titleRes: Int, iconRes: Int) {
        viewModel!!.layerSelection.value = type
        // Saving here is what lets the next onCreateView reopen on the same layer.
        mapSettings!!.mapLayerType = type
        binding!!.legendHeader.legendTitle.setText(titleRes)
        binding!!.legendHeader.legendIcon.setImageResource(iconRes)
        setLegendExpanded(false)
    }

    private fun onLegendToggleClick(view: View?) {
        // With no selection there is no button to mark, so the legend stays as it is.
        if (viewModel!!.layerSelection.value == null) {
            return
        }
        // Clears every button first so that only the current layer's indicator stays visible.
        resetLayerButtons()
        when (viewModel!!.layerSelection.value ?: return) {
            // The current layer's button shows its indicator, stops taking clicks and is described
            // with the word selected.
            MapLayerType.RAINFALL_FORECAST, MapLayerType.RAINFALL_OBSERVATIONS -> updateLayerButton(
                binding!!.layers.rainfallLayer,
                View.VISIBLE,
                false,
                getString(
                    R.string.weather_map_rainfall_forecast_button_description, "selected"
                )
            )

            MapLayerType.CLOUD_COVER -> updateLayerButton(
                binding!!.layers.cloudCoverLayer, View.VISIBLE, false, getString(
                    R.string.weather_map_cloud_cover_button_description, "selected"
                )
            )

            MapLayerType.PRESSURE_FORECAST -> updateLayerButton(
                binding!!.layers.surfacePressureLayer, View.VISIBLE, false, getString(
                    R.string.weather_map_surface_pressure_button_description, "selected"
                )
            )

            MapLayerType.TEMPERATURE -> updateLayerButton(
                binding!!.layers.temperatureLayer, View.VISIBLE, false, getString(
                    R.string.weather_map_temperature_button_description, "selected"
                )
            )

            MapLayerType.CLOUD_AND_RAIN -> updateLayerButton(
                binding!!.layers.cloudAndRainLayer, View.VISIBLE, false, getString(
                    R.string.weather_map_cloud_and_rain_button_description, "selected"
                )
            )
        }
        // Opens the legend if it was closed and closes it if it was open.
        setLegendExpanded(!legendExpanded)
    }

    fun trackLayerSelection(mapLayerType: MapLayerType) {
        // The first selection is logged with its own type, which may be a restored layer.
        if (selectedLayer == null) {
            selectedLayer = mapLayerType
            Analytics.logEvent(
                "map_layer_selected",
                ImmutableMap.of("layer_type", mapLayerType.weatherType)
            )
        } else if (selectedLayer!!.weatherType != mapLayerType.weatherType) {
            // Switching to a layer with a different weather type is logged as a new layer
            // selection.
            Analytics.logEvent(
                "map_layer_selected",
                ImmutableMap.of("layer_type", mapLayerType.weatherType)
            )
            selectedLayer = mapLayerType
        } else if ("rain" == mapLayerType.weatherType && mapLayerType != selectedLayer) {
            // Within the rain type, a switch between variants is logged separately: moving to
            // RAINFALL_FORECAST sends forecast, and any other rain variant sends observation.
            Analytics.logEvent(
                "map_rainfall_type_selected",
                ImmutableMap.of(
                    "layer_type",
                    if (mapLayerType == MapLayerType.RAINFALL_FORECAST) "forecast" else "observation"
                )
            )
        }
        // Always recorded, so repeating the same layer logs nothing.
        selectedLayer = mapLayerType
    }

    /**
     * Applies one open or closed state to the panel, the overlay, map accessibility, focus, the
     * toggle's description and the arrow.
     */
    fun setLegendExpanded(expanded: Boolean) {
        legendExpanded = expanded
        binding!!.legendPanel.setVisibility(if (expanded) View.VISIBLE else View.GONE)
        binding!!.layers.legendOverlay.setVisibility(if (expanded) View.VISIBLE else View.GONE)
        // While the legend is open, the map and its children are hidden from accessibility
        // services, so a screen reader stays on the legend.
        binding!!.mapContainer.setImportantForAccessibility(if (expanded) View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS else View.IMPORTANT_FOR_ACCESSIBILITY_YES)
        binding!!.mapContainer.isFocusable = !expanded
        // Blocking descendant focus keeps keyboard focus out of the map while the legend covers
        // it.
        binding!!.mapContainer.setDescendantFocusability(if (expanded) ViewGroup.FOCUS_BLOCK_DESCENDANTS else ViewGroup.FOCUS_BEFORE_DESCENDANTS)
        // The description includes the current legend title, so the title must be set before this
        // is called.
        binding!!.legendHeader.legendToggle.contentDescription = getString(
            R.string.weather_map_legend_toggle_description,
            if (expanded) "Expanded" else "Collapsed",
            binding!!.legendHeader.legendTitle.text
        )

        // Rotate the expand arrow when opening or closing.
        binding!!.legendHeader.expandArrow
            .animate()
            .rotation(
                if (expanded) 180f else 0f
            ).start()
    }

    /**
     * Shows or hides the legend toolbar according to hidden and returns the legend to its closed
     * state.
     */
    fun resetLegend(hidden: Boolean) {
        binding!!.legendHeader.toolbar.visibility = if (hidden) View.GONE else View.VISIBLE
        binding!!.legendPanel.visibility = View.GONE
        binding!!.layers.legendOverlay.visibility = View.GONE

        // Reset the expand arrow rotation.
        binding!!.legendHeader.expandArrow.animate().rotation(0f).start()
        // Also gives the map back to accessibility and says collapsed on the toggle.
        setLegendExpanded(false)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Asks the view model to reload the current layer after a configuration change.
        viewModel!!.reloadLayer()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inject dependencies.
        SelraRaApplication.instance.component.inject(this)
        // The MapLibre instance must exist before the layout that holds the map is inflated in
        // onCreateView.
        mapInitializer = MapLibre.getInstance(requireContext())
        // Scoped to this fragment, so the layer selection it holds survives the fragment being
        // recreated after a configuration change.
        viewModel = ViewModelProvider(this).get(
            WeatherMapViewModel::class.java
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Copies the saved layer into the view model before the header and layer are built from
        // it.
        if (mapSettings?.mapLayerType != null) {
            viewModel!!.layerSelection.value = mapSettings?.mapLayerType
        }
        binding = FragmentWeatherMapBinding.inflate(inflater, container, false)
        // The temperature button is hidden only in the embedded form.
        binding!!.layers.temperatureLayer.button.visibility = if (isEmbedded) View.GONE else View.VISIBLE
        binding!!.layers.footer.footerView.visibility = if (isEmbedded) View.GONE else View.VISIBLE

        // Set the defaults for the layer selection UI
        binding!!.legendHeader.legendIcon.setImageResource(R.drawable.ic_layer_rainfall)
        // With no selection, the rainfall forecast title is used. The when has no else, so these
        // branches cover every MapLayerType value.
        val layerTitle = when (viewModel!!.layerSelection.value ?: MapLayerType.RAINFALL_FORECAST) {
            MapLayerType.RAINFALL_FORECAST, MapLayerType.RAINFALL_OBSERVATIONS -> getString(R.string.weather_map_title_rainfall_forecast)
            MapLayerType.CLOUD_COVER -> getString(R.string.weather_card_cloud_cover_title)
            MapLayerType.PRESSURE_FORECAST -> getString(R.string.weather_map_title_surface_pressure_forecast)
            MapLayerType.TEMPERATURE -> getString(R.string.weather_map_title_temperature_forecast)
            MapLayerType.CLOUD_AND_RAIN -> getString(R.string.weather_card_cloud_rainfall_title)
        }
        binding!!.legendHeader.legendTitle.text = layerTitle
        // After the title, which the toggle's description reads.
        setLegendExpanded(false)


        // Set up the UI layer buttons
        binding!!.legendHeader.legendToggle.setOnClickListener { view: View? ->
            onLegendToggleClick(
                view
            )
        }
        // Each button's click listener leads to selectLayer with a fixed type.
        binding!!.layers.rainfallLayer.button.setOnClickListener { view: View? -> onRainfallForecastClick(view) }
        binding!!.layers.temperatureLayer.button.setOnClickListener { view: View? -> onTemperatureClick(view) }
        binding!!.layers.surfacePressureLayer.button.setOnClickListener { view: View? ->
            onPressureForecastClick(view)
        }
        binding!!.layers.cloudCoverLayer.button.setOnClickListener { view: View? -> onCloudCoverClick(view) }
        binding!!.layers.cloudAndRainLayer.button.setOnClickListener { view: View? ->
            onCloudAndRainClick(view)
        }
        // Each layer button reads its layer's name, as the legend header does.
        binding!!.layers.rainfallLayer.button.setText(R.string.weather_map_title_rainfall_forecast)
        binding!!.layers.temperatureLayer.button.setText(R.string.weather_map_title_temperature_forecast)
        binding!!.layers.surfacePressureLayer.button.setText(R.string.weather_map_title_surface_pressure_forecast)
        binding!!.layers.cloudCoverLayer.button.setText(R.string.weather_card_cloud_cover_title)
        binding!!.layers.cloudAndRainLayer.button.setText(R.string.weather_card_cloud_rainfall_title)

        // Initialise the selected layer.
        selectLayer(viewModel!!.layerSelection.value)
        return binding!!.root
    }

    override fun onResume() {
        super.onResume()
        // Inside the tab navigation, the activity keeps its own action bar, so the toolbar set-up
        // is skipped.
        if (context !is TabNavActivity) {
            // Outside the tab navigation, the legend header toolbar acts as the action bar.
            (activity as AppCompatActivity?)!!.setSupportActionBar(binding!!.legendHeader.toolbar)
            // Reads back the action bar that setSupportActionBar just built from the legend
            // toolbar, then enables its up arrow.
            val actionBar = toolbarActionBar
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true)
                actionBar.setDisplayShowHomeEnabled(true)
            }
            // The up arrow goes back through onNavigationClick.
            binding!!.legendHeader.toolbar.setNavigationOnClickListener { view: View? ->
                onNavigationClick(
                    view
                )
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Drops this view's observers from the view model data and the camera target.
        // observeCameraTarget adds a new Observer on each call, so without this a later call would
        // move the camera twice for each target.
        viewModel!!.layerSelection.removeObservers(viewLifecycleOwner)
        viewModel!!.loadingState.removeObservers(viewLifecycleOwner)
        (context as? WeatherMapActivity)?.cameraTarget?.removeObservers(viewLifecycleOwner)
        viewModel!!.mapData.removeObservers(viewLifecycleOwner)
    }

    /**
     * Only a WeatherMapActivity host provides camera targets. viewLifecycleOwner requires the view
     * to exist, so this must be called between onCreateView and onDestroyView.
     */
    fun observeCameraTarget(map: MapLibreMap) {
        if (context !is WeatherMapActivity) {
            return
        }
        (context as WeatherMapActivity).cameraTarget
            .observe(
                viewLifecycleOwner,
                Observer { point: LatLng -> moveCameraToPoint(map, point) }
            )
    }
}
