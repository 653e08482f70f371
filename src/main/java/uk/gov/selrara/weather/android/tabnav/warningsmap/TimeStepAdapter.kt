/*
 * Fills the horizontal time step strip on the warnings map: each row shows the formatted time, an
 * icon for the highest warning in force at that time, and an accessibility description. A tap goes
 * through the holder's companion. The companion scrolls the strip to that row, then later updates
 * the date label, redraws the map's warnings for that time through the fragment and refades the
 * rows. The map, style, fill layers and warning data are passed in unchanged and handed on to the
 * fragment's drawing methods.
 */
package uk.gov.selrara.weather.android.tabnav.warningsmap

import utils.DateUtils
import utils.WarningIcons
import timesteps.WarningFilter
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import repository.WarningsResponse
import org.maplibre.android.maps.Style
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.style.layers.FillLayer
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.model.warnings.Warning

internal class TimeStepAdapter(
    private val fragment: WarningsMapFragment,
    private val list: List<Long>,
    private val data: WarningsResponse.WarningsData,
    private val map: MapLibreMap,
    private val style: Style,
    private val fillLayers: HashMap<String, FillLayer>,
    private val middleX: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Skips positions past the end of the list.
        if (position >= list.size) return
        val time = list[position]
        (holder.itemView.findViewById<View>(R.id.item_timestep_date) as TextView)
            .text = DateUtils.formatTimeStepDate(time)
        // Picks the highest warning among those in force at this row's time; null when none apply,
        // which leaves the icon empty and the description as just the short day name.
        val warning: Warning? = WarningIcons.highestWarning(
            WarningFilter.warningsAt(data.warnings.warnings, time))
        val icon: Drawable? = if (warning == null) null else
            WarningIcons.iconFor(fragment.resources, warning.getWarningLevel(), true)
        (holder.itemView.findViewById<View>(R.id.item_timestep_alert) as ImageView)
            .setImageDrawable(icon)
        val description = StringBuilder(DateUtils.shortDayName(time).toString())
        if (warning != null) {
            description.append(' ').append(warning.getWarningLevel()).append(" warning")
        }
        holder.itemView.contentDescription = description
        // The listener captures this bind's position and time, so a recycled holder gets a fresh
        // listener each time it is bound.
        holder.itemView.setOnClickListener { view ->
            TimeStepViewHolder.scrollTo(fragment, position, time, map, style, data, fillLayers, middleX, view)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(fragment.context).inflate(R.layout.week_timestep_item, parent, false)
        return TimeStepViewHolder(view)
    }

    private class TimeStepViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        companion object {

            fun scrollTo(fragment: WarningsMapFragment, position: Int, time: Long, map: MapLibreMap,
                         style: Style, data: WarningsResponse.WarningsData, fillLayers: HashMap<String, FillLayer>,
                         middleX: Int, view: View) {
                WarningsMapFragment.getTimeStepList(fragment)!!.scrollToPosition(position)
                // Posting defers the redraw to the strip's message queue, so it runs after
                // scrollToPosition has been requested rather than inside the click.
                WarningsMapFragment.getTimeStepList(fragment)!!.post {
                    showTimeStep(fragment, time, map, style, data, fillLayers, middleX)
                }
            }

            fun showTimeStep(fragment: WarningsMapFragment, time: Long, map: MapLibreMap,
                             style: Style, data: WarningsResponse.WarningsData, fillLayers: HashMap<String, FillLayer>,
                             middleX: Int) {
                // The date label is formatted in the Europe/London zone, as in the scroll
                // listener.
                WarningsMapFragment.getDateLabel(fragment)!!
                    .setText(DateUtils.formatDay(time, "Europe/London"))
                WarningsMapFragment.getDateLabel(fragment)!!.visibility = View.VISIBLE
                WarningsMapFragment.updateWarningsForTime(fragment, time, map, style, data, fillLayers)
                WarningsMapFragment.updateTimeStepAlpha(fragment, middleX)
            }
        }
    }
}
