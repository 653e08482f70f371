/*
 * Shows the current warnings as a map or a list, switched by two buttons through a view mode held
 * in the view model. Every warnings result feeds the list, and once the map style has loaded it
 * also rebuilds the map side: fill layers, a time step strip with adapter, snap helper and scroll
 * listener, and a camera idle listener. Drawing one time step goes through showWarningsForTime,
 * which records shownTime, places marker icons, filters the fill layers and sets the status
 * flipper. The companion opens private views and methods to the adapter, scroll listener and
 * status flipper.
 */
package uk.gov.selrara.weather.android.tabnav.warningsmap

import utils.AccessibilityUtils
import util.ConnectivityUtils
import utils.DateUtils
import utils.WarningIcons
import timesteps.WarningFilter
import warningdata.WarningTimeSteps
import android.content.res.Configuration
import android.graphics.PointF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearSnapHelper
import com.google.common.collect.ImmutableMap
import repository.WarningsResponse
import org.maplibre.android.geometry.LatLngBounds
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.Style
import org.maplibre.android.maps.MapView
import org.maplibre.android.style.layers.FillLayer
import org.maplibre.android.style.layers.PropertyFactory
import org.maplibre.android.style.layers.SymbolLayer
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection
import org.maplibre.geojson.Point
import org.maplibre.android.style.expressions.Expression
import maps.BaseMapFragment
import items.TimeStepItem
import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.controllers.warnings.SingleWarningDetailsActivity
import uk.gov.selrara.weather.android.model.warnings.Warning
import uk.gov.selrara.weather.android.model.warnings.Warnings
import uk.gov.selrara.weather.android.tabnav.TabNavActivity
import markers.WarningMarkerFactory
import status.Announcer
import status.WarningDatesAdapter
import analytics.Analytics
import forecast.ForecastDaysCallback
import mapstyles.WarningMapStyles
import preferences.PreferencesManager
import java.util.Objects
import javax.inject.Inject
import kotlin.math.abs

/**
 * The fragment itself is handed to errorView.showTimeSteps as the listener for taps on that list
 * of time steps.
 */
class WarningsMapFragment : BaseMapFragment<WarningsViewModel>(), WarningDatesAdapter.OnTimeStepClickListener {

    private var container: ViewGroup? = null
    private var rootView: View? = null

    @JvmField
    @Inject
    var preferencesManager: PreferencesManager? = null

    @JvmField
    @Inject
    var iconProvider: ForecastDaysCallback? = null

    override lateinit var viewModel: WarningsViewModel

    private var mapButton: Button? = null
    private var listButton: Button? = null
    private var contentFlipper: ViewFlipper? = null
    private var mapControls: ConstraintLayout? = null
    private var warningList: WarningListView? = null
    private var stateFlipper: ViewFlipper? = null
    private var mapLoadingImage: ImageView? = null
    private var mapView: MapView? = null
    private var connectionError: ConnectionErrorView? = null
    private var timeStepList: RecyclerView? = null
    private var dateLabel: TextView? = null
    private var announcementView: TextView? = null
    private var closeButton: ImageView? = null
    /**
     * Kept so each new warnings result removes the previous result's listener, which holds the old
     * time list and data, before adding its own.
     */
    private var cameraIdleListener: MapLibreMap.OnCameraIdleListener? = null
    /** The time step whose warnings the map shows now. */
    private var shownTime: Long? = null

    override fun onCreateView(inflater: LayoutInflater, root: ViewGroup?, savedInstanceState: Bundle?): View {
        container = root
        // Injection must come before the first read of preferencesManager below; until then both
        // injected fields are null.
        SelraRaApplication.appComponent.inject(this)
        viewModel = ViewModelProvider(this).get(WarningsViewModel::class.java)

        rootView = LayoutInflater.from(context).inflate(R.layout.warnings_map_screen, root, false)

        mapButton = rootView!!.findViewById(R.id.dual_button_map)
        listButton = rootView!!.findViewById(R.id.dual_button_list)
        contentFlipper = rootView!!.findViewById(R.id.warnings_content_flipper)
        mapControls = rootView!!.findViewById(R.id.map_controls)
        warningList = rootView!!.findViewById(R.id.warning_list)
        stateFlipper = rootView!!.findViewById(R.id.state_flipper)
        mapLoadingImage = rootView!!.findViewById(R.id.map_empty)
        mapView = rootView!!.findViewById(R.id.map_view)
        connectionError = rootView!!.findViewById(R.id.network_error)
        timeStepList = rootView!!.findViewById(R.id.timestep_recycler_view)
        dateLabel = rootView!!.findViewById(R.id.selected_timestep_date)
        announcementView = rootView!!.findViewById(R.id.layer_announcement_view)
        closeButton = rootView!!.findViewById(R.id.activity_warnings_close_button)

        initWarningsUi()

        viewModel.observeViewMode(viewLifecycleOwner) { mode ->
            updateLayerToggle(this, mode)
        }

        // This observer feeds only the list; a second observer, added once the map style loads,
        // draws the map.
        viewModel.warningsResult.observe(viewLifecycleOwner) { result ->
            if (result != null) {
                result.handle(
                    { data ->
                        updateWarningListFromData(data.warnings)
                    },
                    {
                        updateWarningListFromData(null)
                    }
                )
            }
        }

        mapButton?.setOnClickListener {
            viewModel.setViewMode(WarningsViewModel.ViewMode.MAP)
            preferencesManager!!.saveWarningsViewMode(0)
            if (mapControls != null) {
                mapControls!!.visibility = View.VISIBLE
            }
        }

        listButton?.setOnClickListener {
            viewModel.setViewMode(WarningsViewModel.ViewMode.LIST)
            preferencesManager!!.saveWarningsViewMode(1)
            if (mapControls != null) {
                mapControls!!.visibility = View.GONE
            }
        }

        warningList?.initErrorView { viewModel.refresh() }

        // A click on the retry view resets the flipper to child 0 and asks the view model to
        // reload.
        errorView = WarningsStatusFlipper(this@WarningsMapFragment, requireContext(), stateFlipper, { _ ->
            errorView!!.setDisplayedChild(0)
            viewModel.refresh()
        })
        errorView!!.setDisplayedChild(0)

        val styleUri = WarningMapStyles.styleUrl(preferencesManager!!.mapStyle, false, true)
        // The map side is built only once the map and then its style have loaded; a result that
        // came earlier still reaches the map observer, since LiveData hands its latest value to a
        // newly registered observer.
        mapView?.getMapAsync { map ->
            map.setStyle(Style.Builder().fromUri(styleUri)) { style ->
                onStyleLoadedInternal(map, style)
            }
        }

        return rootView!!
    }

    private fun onStyleLoadedInternal(map: MapLibreMap, style: Style) {
        super.onStyleLoaded(map, style)
        Analytics.logEvent("map_layer_selected", ImmutableMap.of("layer_type", "warning"))
        setLoading(map, false)
        // A tap looks for rendered markers in the label layer at the tapped point and opens the
        // details screen for the id stored on each marker found.
        map.addOnMapClickListener { point ->
            val screenPoint = map.projection.toScreenLocation(point)
            val features = map.queryRenderedFeatures(screenPoint, "warnings-label-layer")
            for (feature in features) {
                val id = feature.getStringProperty("warningId")
                if (id != null) {
                    SingleWarningDetailsActivity.start(context, id, viewModel.locations.value, "map")
                }
            }
            // Returning false leaves the click unconsumed, so other map click listeners still
            // receive it.
            false
        }

        viewModel.warningsResult.observe(viewLifecycleOwner) { result ->
            if (result != null) {
                result.handle(
                    { data ->
                        showWarningsForGivenTimeSteps(map, style, data)
                    },
                    {
                        setLoading(map, false)
                        connectionError!!.hide()
                        // On failure the map stops loading, the connection banner is hidden and
                        // the flipper shows one of two children, picked by whether the device is
                        // online.
                        errorView!!.setDisplayedChild(if (ConnectivityUtils.isConnected()) 2 else 1)
                    }
                )
            }
        }
    }

    /**
     * Rebuilds the map side for one warnings result; all later drawing for a time step reuses the
     * timeList, data and fillLayers captured here.
     */
    private fun showWarningsForGivenTimeSteps(map: MapLibreMap, style: Style, data: WarningsResponse.WarningsData) {
        // Removal goes by substring, so every layer or source whose id contains one of these names
        // is cleared before the new fill layers are added.
        removeWarningLayers(style)
        val timeList = WarningTimeSteps.generateTimeSteps(data.warnings.warnings)
        val fillLayers = WarningMapStyles.addWarningLayers(data.featureCollection, style)

        // Posting defers the first drawing, for the first generated time step, until after the
        // strip and listeners below are set up.
        container!!.post {
            showWarningsForTime(timeList[0], map, style, data, fillLayers)
        }

        if (cameraIdleListener != null) {
            map.removeOnCameraIdleListener(cameraIdleListener!!)
        }
        // Each time the camera settles, markers are rebuilt for the strip's first visible time
        // step, since their placement depends on the visible map bounds.
        cameraIdleListener = MapLibreMap.OnCameraIdleListener {
            showWarningsForTime(timeList[firstVisiblePosition], map, style, data, fillLayers)
        }
        map.addOnCameraIdleListener(cameraIdleListener!!)

        // For example, controls 400 px wide at density 2 give halfWidth 200 and a padding of 200 -
        // 46 = 154 px on each side of the strip.
        val halfWidth = mapControls!!.width / 2
        val padding = halfWidth - (23 * resources.displayMetrics.density).toInt()
        timeStepList!!.setPadding(padding, 0, padding, 0)
        timeStepList!!.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        timeStepList!!.adapter = TimeStepAdapter(this@WarningsMapFragment, timeList, data, map, style, fillLayers, halfWidth)

        // Old scroll and fling listeners are cleared because this runs for each result, and
        // LinearSnapHelper.attachToRecyclerView throws if a fling listener is already set.
        timeStepList!!.clearOnScrollListeners()
        timeStepList!!.onFlingListener = null
        LinearSnapHelper().attachToRecyclerView(timeStepList)
        timeStepList!!.addOnScrollListener(TimeStepScrollListener(
            this@WarningsMapFragment, timeList, map, style, data, fillLayers, halfWidth))

        setLoading(map, true)
        errorView!!.showProgress()
        connectionError!!.showError(data.warnings.isFromHttpCache(), data.warnings.getApiResponseTime())
    }

    private fun removeWarningLayers(style: Style) {
        for (layer in style.layers) {
            if (layer.id.contains("warnings-layer") || layer.id.contains("warnings-label-layer")) {
                style.removeLayer(layer.id)
            }
        }
        for (source in style.sources) {
            if (source.id.contains("warnings-source") || source.id.contains("warnings-label-source")) {
                style.removeSource(source.id)
            }
        }
    }

    /**
     * Shows the error view on a null result, the all-clear view on an empty one, and otherwise
     * redraws the warnings each time the locations change.
     */
    private fun updateWarningListFromData(data: Warnings?) {
        // The observer of an earlier result goes, so only this result's warnings are drawn.
        viewModel.locations.removeObservers(viewLifecycleOwner)
        if (data == null) {
            warningList!!.showError()
        } else if (data.isEmpty()) {
            warningList!!.showAll()
        } else {
            viewModel.locations.observe(viewLifecycleOwner) { locations ->
                warningList!!.showWarnings(data, locations)
            }
        }
    }

    /**
     * Fades each date text by its distance from middleX measured in item widths: with items 100 px
     * wide, one centred on middleX gets alpha 0 and one 50 px away gets 0.5.
     */
    private fun fadeTimeSteps(middleX: Int) {
        for (i in 0 until timeStepList!!.childCount) {
            val child = timeStepList!!.getChildAt(i)
            val centerX = child.x + child.width / 2f
            val distance = abs(middleX - centerX)
            val alpha = distance / child.width
            val textView = child.findViewById<TextView>(R.id.item_timestep_date)
            textView.alpha = alpha
        }
    }

    /**
     * Draws the map for one time step; the strip's adapter, scroll listener, camera idle listener
     * and the first posted drawing all arrive here.
     */
    private fun showWarningsForTime(timeInMillis: Long, map: MapLibreMap, style: Style, data: WarningsResponse.WarningsData, fillLayers: Map<String, FillLayer>) {
        // Set before the context check, so the scroll listener compares against this time even
        // when nothing is drawn.
        shownTime = timeInMillis
        val filteredWarnings = WarningFilter.warningsAt(data.warnings.warnings, timeInMillis)
        if (context != null) {
            // The bounds run from the map's top left corner to its right edge at the map height
            // minus the controls' measured height; LatLngBounds.from takes north, east, south,
            // west in that order.
            val topLeft = map.projection.fromScreenLocation(PointF(0f, 0f))
            val bottomRight = map.projection.fromScreenLocation(PointF(
                mapView!!.width.toFloat(),
                (mapView!!.height - mapControls!!.measuredHeight).toFloat()))
            val bounds = LatLngBounds.from(topLeft.latitude, bottomRight.longitude, bottomRight.latitude, topLeft.longitude)
            val markers = WarningMarkerFactory.createMarkers(
                filteredWarnings, map, bounds, mapView!!.width, data.featureCollection)

            val features = mutableListOf<Feature>()
            for (marker in markers) {
                // Each marker bitmap is registered with the style once under its warningId, which
                // the symbol layer below reads back as the icon name.
                if (style.getImage(marker.warningId) == null) {
                    style.addImage(marker.warningId, marker.bitmap!!)
                }
                val feature = Feature.fromGeometry(Point.fromLngLat(marker.longitude, marker.latitude))
                feature.addStringProperty("warningId", marker.warningId)
                features.add(feature)
            }

            // The label layer is removed before its source because a source still used by a layer
            // cannot be removed; both are then added again with the new features.
            style.removeLayer("warnings-label-layer")
            style.removeSource("warnings-label-source")
            style.addSource(GeoJsonSource("warnings-label-source", FeatureCollection.fromFeatures(features)))
            style.addLayer(SymbolLayer("warnings-label-layer", "warnings-label-source")
                .withProperties(
                    PropertyFactory.iconImage(Expression.get("warningId")),
                    PropertyFactory.iconAllowOverlap(true),
                    PropertyFactory.iconIgnorePlacement(false)
                ))

            announcementView!!.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)

            val warningIds = ArrayList<String>()
            for (warning in filteredWarnings) {
                warningIds.add(warning.warningId)
            }

            // Each fill layer gets a filter built from its own id and the ids of the warnings in
            // force at this time.
            for ((layerId, layer) in fillLayers) {
                layer.setFilter(WarningMapStyles.warningFilter(layerId, warningIds))
            }

            // With warnings in force the flipper shows progress; with none it shows child 4 and a
            // no-warnings message.
            if (!filteredWarnings.isEmpty()) {
                setLoading(map, true)
                errorView!!.showProgress()
            } else {
                setLoading(map, false)
                errorView!!.setDisplayedChild(4)
                val message = StringBuilder("No warnings")
                // For example, with warnings on other days and a time that is neither today nor
                // tomorrow in Europe/London, the message becomes "No warnings for " plus the
                // formatted day; today or tomorrow leave out " for".
                if (data.warnings.warnings.isEmpty()) {
                    errorView!!.setMessage(message)
                } else {
                    if (!DateUtils.isToday(timeInMillis, "Europe/London") &&
                        !DateUtils.isTomorrow(timeInMillis, "Europe/London")) {
                        message.append(" for")
                    }
                    message.append(' ').append(
                        DateUtils.formatDay(timeInMillis, "Europe/London"))
                    val steps = buildTimeSteps(data.warnings.warnings)
                    errorView!!.showTimeSteps(this@WarningsMapFragment, steps, iconProvider)
                    errorView!!.setMessage(if (steps.isEmpty()) "No warnings" else message)
                }
            }
        }
    }

    /**
     * Builds the flipper's list of time steps that have a warning; each label joins the short day
     * name, the second space-separated field of the full date with its ordinal suffix, and the
     * third field.
     */
    private fun buildTimeSteps(warnings: List<Warning>): ArrayList<TimeStepItem> {
        val timeList = WarningTimeSteps.generateTimeSteps(warnings)
        val items = ArrayList<TimeStepItem>()

        for (i in 0 until timeList.size) {
            val warning = WarningIcons.highestWarning(
                WarningFilter.warningsAt(warnings, timeList[i]))
            if (warning != null) {
                val time = timeList[i]
                val timeString = Objects.requireNonNull(DateUtils.formatFullDate(time, "Europe/London"))
                val parts = timeString.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val dayOfWeek = DateUtils.shortDayName(time)
                val day = parts[1]
                val date = dayOfWeek + " " + day + daySuffix(day) + " " + parts[2]
                val item = TimeStepItem()
                // The stored index is i, the position in the full time list that the strip also
                // shows, not the position among items, so steps without warnings leave gaps.
                item.setData(i, date, warning.warningLevel)
                items.add(item)
                errorView!!.setHeading("Warnings are in force for:")
            }
        }

        if (items.isEmpty()) {
            errorView!!.hideHeading()
        }

        return items
    }

    /**
     * Falls back to 0 when the strip has no laid-out items and the layout manager reports
     * NO_POSITION.
     */
    private val firstVisiblePosition: Int
        get() {
            val layoutManager = timeStepList!!.layoutManager as LinearLayoutManager
            val position = layoutManager.findFirstVisibleItemPosition()
            return if (position == RecyclerView.NO_POSITION) 0 else position
        }

    /**
     * Handles a tap in the flipper's time step list: announces the tapped label, scrolls the strip
     * to that position, smoothly only when accessibility is on, and shows progress.
     */
    override fun onTimeStepSelected(view: View, position: Int) {
        Announcer.announce(
            (view.findViewById<View>(R.id.item_timestep_month_date) as TextView).text.toString())
        if (AccessibilityUtils.isEnabled(requireContext())) {
            timeStepList!!.smoothScrollToPosition(position)
        } else {
            timeStepList!!.scrollToPosition(position)
        }
        errorView!!.showProgress()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        viewModel.refresh()
    }

    override fun onResume() {
        super.onResume()
        warningList!!.clearError()
        // The close button appears only when the fragment is hosted outside TabNavActivity, and it
        // finishes that host activity.
        if (context !is TabNavActivity) {
            closeButton!!.setOnClickListener { requireActivity().finish() }
            closeButton!!.visibility = View.VISIBLE
        }
    }

    override fun requireOverlayView(): View {
        return mapLoadingImage!!
    }

    override fun requireMapView(): MapView {
        return mapView!!
    }

    companion object {

        /**
         * Teens take "th" whatever the last digit: 21 gives "st", 12 gives "th", 23 gives "rd" and
         * 13 gives "th".
         */
        fun ordinalSuffix(day: Int): String {
            return if (day in 11..13) "th" else when (day % 10) {
                1 -> "st"
                2 -> "nd"
                3 -> "rd"
                else -> "th"
            }
        }

        fun daySuffix(day: String): String = ordinalSuffix(day.toInt())

        // Used by the time step adapter, the scroll listener and the status flipper.
        fun getDateLabel(fragment: WarningsMapFragment): TextView? = fragment.dateLabel

        fun getVisiblePosition(fragment: WarningsMapFragment): Int = fragment.firstVisiblePosition

        fun getShownTime(fragment: WarningsMapFragment): Long? = fragment.shownTime

        fun getTimeStepList(fragment: WarningsMapFragment): RecyclerView? = fragment.timeStepList

        fun getMapLoadingImage(fragment: WarningsMapFragment): ImageView? = fragment.mapLoadingImage

        fun updateTimeStepAlpha(fragment: WarningsMapFragment, middleX: Int) {
            fragment.fadeTimeSteps(middleX)
        }

        fun updateWarningsForTime(fragment: WarningsMapFragment, timeInMillis: Long, map: MapLibreMap, style: Style,
                                  data: WarningsResponse.WarningsData, fillLayers: Map<String, FillLayer>) {
            fragment.showWarningsForTime(timeInMillis, map, style, data, fillLayers)
        }

        /**
         * Keeps the toggle in step with the view mode: the matching button is selected and the
         * content flipper shows child 0 for the map, 1 for the list; switching to list also logs
         * an analytics event.
         */
        private fun updateLayerToggle(fragment: WarningsMapFragment, mode: WarningsViewModel.ViewMode) {
            if (mode == WarningsViewModel.ViewMode.LIST) {
                Analytics.logEvent("map_layer_selected", ImmutableMap.of("layer_type", "list"))
            }
            if (fragment.mapButton != null) {
                fragment.mapButton!!.isSelected = (mode == WarningsViewModel.ViewMode.MAP)
            }
            if (fragment.listButton != null) {
                fragment.listButton!!.isSelected = (mode == WarningsViewModel.ViewMode.LIST)
            }
            if (fragment.contentFlipper != null) {
                fragment.contentFlipper!!.displayedChild = if (mode == WarningsViewModel.ViewMode.MAP) 0 else 1
            }
        }
    }
}
