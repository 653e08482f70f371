package maplayers

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import maps.BaseMapFragment
import mapstyles.WarningMapStyles
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.geometry.LatLngQuad
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.Style
import org.maplibre.android.style.layers.RasterLayer
import org.maplibre.android.style.sources.ImageSource
import timewheel.TimeAdapter
import timewheel.TimestepChangedListener
import uk.gov.selrara.imaging.sdk.android.library.ImageLayerInfo
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.databinding.FragmentMapLayerBinding
import uk.gov.selrara.weather.android.tabnav.weathermap.WeatherMapFragment
import utils.ViewUtils
import viewmodel.WeatherMapViewModel
import viewmodel.WeatherMapViewModel.LoadingState

/**
 * The chosen layer of the weather map (in WeatherMapFragment's map container): the image of the
 * step shown over the map, the layer's time steps on the thumb wheel, and its legend.
 */
open class DefaultMapLayerFragment : BaseMapFragment<WeatherMapViewModel>(), TimestepChangedListener {

    override lateinit var viewModel: WeatherMapViewModel
    private var binding: FragmentMapLayerBinding? = null
    private var imageSource: ImageSource? = null
    private val mapFragment get() = parentFragment as WeatherMapFragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewModel = mapFragment.viewModel!!
        binding = FragmentMapLayerBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.thumbWheel.onTimestepChangedListener = this
        binding!!.thumbWheel.hideWheel()
        val styleUri = WarningMapStyles.styleUrl(mapFragment.mapSettings!!.mapStyle, false, true)
        requireMapView().getMapAsync { map -> map.setStyle(Style.Builder().fromUri(styleUri)) { onStyleLoaded(map, it) } }
    }

    override fun onStyleLoaded(map: MapLibreMap, style: Style) {
        super.onStyleLoaded(map, style)
        mapFragment.observeCameraTarget(map)
        viewModel.loadingState.observe(viewLifecycleOwner) { showState(map, it) }
        viewModel.mapData.observe(viewLifecycleOwner) { if (it.type == viewModel.layerSelection.value) showSteps(it) }
        viewModel.layerImage.observe(viewLifecycleOwner) { showImage(style, it.second) }
    }

    private fun showState(map: MapLibreMap, state: LoadingState) {
        setLoading(map, state != LoadingState.LOADED)
        binding!!.statusText.setText(
            when (state) {
                LoadingState.LOADING, LoadingState.LOADED -> R.string.weather_map_loading
                LoadingState.OFFLINE -> R.string.weather_map_offline
                LoadingState.ERROR -> R.string.weather_map_error
            }
        )
        if (state == LoadingState.OFFLINE || state == LoadingState.ERROR) binding!!.thumbWheel.hideWheel()
    }

    private fun showSteps(info: ImageLayerInfo) {
        mapFragment.trackLayerSelection(info.type)
        binding!!.legend.setMapLayer(info.type, mapFragment.mapSettings!!.isAccessibleRainfallEnabled())
        val wheel = binding!!.thumbWheel
        wheel.setWheelVisible(true)
        wheel.setPlayEnabled(info.timestamps.size > 1)
        // The padding leaves one step's width between the paddings, under the label: that step is shown.
        val padding = (wheel.recyclerView.width - ViewUtils.dpToPx(TimeAdapter.STEP_DP, requireContext()).toInt()) / 2
        wheel.setTimeSteps(info.timestamps.size, padding, 0, TimeAdapter(info.timestamps), info.timestamps)
        viewModel.showStep(0)
    }

    private fun showImage(style: Style, image: Bitmap) {
        val source = imageSource
        if (source != null) return source.setImage(image)
        imageSource = ImageSource(LAYER_ID, UK, image).also { style.addSource(it) }
        style.addLayer(RasterLayer(LAYER_ID, LAYER_ID))
    }

    override fun onTimestepChanged(position: Int, step: Long?) = viewModel.showStep(position)

    override fun onTimestepSettled(position: Int, step: Long?) {}

    override fun requireOverlayView(): View = binding!!.statusText

    override fun requireMapView(): MapView = binding!!.mapView

    companion object {
        const val LAYER_ID = "weather-layer"

        /** The corners of the layer images: the UK and its seas. */
        private val UK = LatLngQuad(LatLng(61.0, -12.0), LatLng(61.0, 5.0), LatLng(48.0, 5.0), LatLng(48.0, -12.0))
    }
}
