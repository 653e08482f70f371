package maps

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.Style
import status.WarningErrorView

/**
 * A fragment showing a map: it runs the MapView's lifecycle with its own, puts the camera over the
 * UK once the style has loaded, and shows or hides the overlay over the map.
 */
abstract class BaseMapFragment<VM : ViewModel> : Fragment() {

    abstract var viewModel: VM

    /** The status shown over the map (loading, offline, error, nothing to show). */
    var errorView: WarningErrorView? = null

    abstract fun requireOverlayView(): View

    abstract fun requireMapView(): MapView

    /** The map starts without its overlay, until there is something to show. */
    fun initWarningsUi() {
        requireOverlayView().visibility = View.GONE
    }

    open fun onStyleLoaded(map: MapLibreMap, style: Style) {
        map.cameraPosition = CameraPosition.Builder().target(LatLng(54.6, -3.4)).zoom(4.6).build()
    }

    /** Shows the overlay over [map] (true) or hides it. */
    fun setLoading(map: MapLibreMap, loading: Boolean) {
        requireOverlayView().visibility = if (loading) View.VISIBLE else View.GONE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireMapView().onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        requireMapView().onStart()
    }

    override fun onResume() {
        super.onResume()
        requireMapView().onResume()
    }

    override fun onPause() {
        requireMapView().onPause()
        super.onPause()
    }

    override fun onStop() {
        requireMapView().onStop()
        super.onStop()
    }

    override fun onDestroyView() {
        requireMapView().onDestroy()
        super.onDestroyView()
    }
}
