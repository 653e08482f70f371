/*
 * Shows one switch row per RegionAlertItem, with its location names joined by commas; setItems
 * swaps in the list and the alert type and redraws every row. Flipping a switch writes the new
 * state into the item, then passes the region's key and that state to the listener.
 */
package uk.gov.selrara.weather.android.controllers.settings.notifications.alerts

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.databinding.NotificationAlertItemBinding

/** The alerts page's rows: per region, the saved locations in it and a switch for its alerts. */
class NotificationAlertsAdapter(private val listener: Listener) : RecyclerView.Adapter<NotificationAlertsAdapter.Holder>() {

    interface Listener {
        fun onRegionToggled(regionName: String, isEnabled: Boolean)
    }

    class Holder(val binding: NotificationAlertItemBinding) : RecyclerView.ViewHolder(binding.root)

    private var items: List<RegionAlertItem> = emptyList()
    /**
     * Only "notification_pollen" picks the pollen switch description; null or any other value
     * gives the warnings one.
     */
    private var type: String? = null

    fun setItems(items: List<RegionAlertItem>, type: String?) {
        this.items = items
        this.type = type
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(NotificationAlertItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        val context = holder.binding.root.context
        holder.binding.regionLocations.text = item.locationNames.joinToString(", ")
        // Removed before isChecked is set, because a recycled holder still carries the last row's
        // listener, which would report the old region.
        holder.binding.regionSwitch.setOnCheckedChangeListener(null)
        holder.binding.regionSwitch.isChecked = item.isEnabled
        holder.binding.regionSwitch.contentDescription = context.getString(
            if (type == "notification_pollen") R.string.notification_alerts_pollen_switch else R.string.notification_alerts_warnings_switch,
            holder.binding.regionLocations.text
        )
        // Writing the state back keeps the row right when it is bound again.
        holder.binding.regionSwitch.setOnCheckedChangeListener { _, checked ->
            item.isEnabled = checked
            listener.onRegionToggled(item.regionName, checked)
        }
    }
}
