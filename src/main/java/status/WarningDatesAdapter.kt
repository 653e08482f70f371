/*
 * Lists the days that have warnings in a RecyclerView. Each row shows the item's date and the icon
 * that the optional icon callback gives for the item's warning level. A tap reports the item's own
 * index to the listener.
 */
package status

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import forecast.ForecastDaysCallback
import items.TimeStepItem
import uk.gov.selrara.weather.android.R

/** The days that have warnings, each with the icon of its highest level; a tap selects the day. */
class WarningDatesAdapter(
    private val listener: OnTimeStepClickListener,
    private val items: List<TimeStepItem>,
    private val icons: ForecastDaysCallback?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnTimeStepClickListener {
        fun onTimeStepSelected(view: View, position: Int)
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_warning_date, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        holder.itemView.findViewById<TextView>(R.id.item_timestep_month_date).text = item.date
        // With no icon callback, the drawable is set to null and the row shows no icon.
        holder.itemView.findViewById<ImageView>(R.id.item_timestep_icon).setImageDrawable(icons?.warningIcon(item.warningLevel))
        // The item's index is passed rather than the adapter position, so the listener gets the
        // index the item carries, which can differ from the item's row in this list.
        holder.itemView.setOnClickListener { view -> listener.onTimeStepSelected(view, item.index) }
    }
}
