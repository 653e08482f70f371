package uk.gov.selrara.weather.android.tabnav.warningsmap

import utils.DateUtils
import android.view.HapticFeedbackConstants
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import repository.WarningsResponse
import org.maplibre.android.maps.Style
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.style.layers.FillLayer

internal class TimeStepScrollListener(
    private val fragment: WarningsMapFragment,
    private val list: List<Long>,
    private val map: MapLibreMap,
    private val style: Style,
    private val data: WarningsResponse.WarningsData,
    private val fillLayers: HashMap<String, FillLayer>,
    private val middleX: Int
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val position = WarningsMapFragment.getVisiblePosition(fragment)
        WarningsMapFragment.getDateLabel(fragment)!!
            .setText(DateUtils.formatDay(list[position], "Europe/London"))
        WarningsMapFragment.getDateLabel(fragment)!!.visibility = View.VISIBLE
        // Haptic feedback and the map redraw happen once the position shows another time step than
        // the map (drawn by a scroll or a tap), not on every scroll pixel; the date label and
        // fading update on every scroll event.
        if (list[position] != WarningsMapFragment.getShownTime(fragment)) {
            WarningsMapFragment.getTimeStepList(fragment)!!.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            WarningsMapFragment.updateWarningsForTime(fragment, list[position], map, style, data, fillLayers)
        }
        WarningsMapFragment.updateTimeStepAlpha(fragment, middleX)
    }
}
