/*
 * Binds the edit rows straight from the view model's items LiveData, read anew for every count and
 * bind. Row 0 is the current-location entry and the rest are saved locations. This matches the
 * view model's remove and move arithmetic, which subtracts one from adapter positions. Drag starts
 * are published through dragRequests as the touched holder. Moves go to the view model first and
 * then to notifyItemMoved.
 */
package uk.gov.selrara.weather.android.ui.edit

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import uk.gov.selrara.weather.android.R

/**
 * The edit list: the current-location row (tapping it asks for location access when not held),
 * then a row per saved location with a remove button, or a drag handle while reordering.
 */
class EditAdapter(private val viewModel: EditViewModel) : RecyclerView.Adapter<EditAdapter.ItemHolder>() {

    private val mutableDragRequests = MutableLiveData<ItemHolder?>()
    val dragRequests: LiveData<ItemHolder?> = mutableDragRequests

    class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.location_name)
        val remove: View = view.findViewById(R.id.remove_button)
        val handle: View = view.findViewById(R.id.drag_handle)
    }

    /**
     * Never cached, so the count and binding see the list the view model last published.
     */
    private val items get() = viewModel.items.value.orEmpty()

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.edit_item, parent, false))

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val item = items[position]
        val reordering = viewModel.actionModeEnabled.value == true
        val saved = item.type() == DashboardLayout.ItemType.SAVED_LOCATION
        // The row without a location, the current-location row, shows the generic label.
        holder.name.text = item.location()?.name ?: holder.itemView.context.getString(R.string.edit_current_location)
        holder.remove.visibility = if (saved && !reordering) View.VISIBLE else View.GONE
        holder.handle.visibility = if (saved && reordering) View.VISIBLE else View.GONE
        // The position is read at click time, so a row moved since binding still removes the right
        // entry.
        holder.remove.setOnClickListener { viewModel.remove(holder.bindingAdapterPosition) }
        // A drag is asked for on the first finger down only; returning false leaves the touch
        // unconsumed.
        holder.handle.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) mutableDragRequests.value = holder
            false
        }
        holder.itemView.setOnClickListener {
            // Tapping the current-location row raises the permission request only while access
            // isn't granted; saved rows ignore taps.
            if (!saved && viewModel.locationGranted.value != true) viewModel.permissionRequest.value = true
        }
    }

    /** Whether the row at [position] may be dragged or dropped on: saved locations only. */
    fun isMovable(position: Int) = items.getOrNull(position)?.type() == DashboardLayout.ItemType.SAVED_LOCATION

    /**
     * The view model reorders and saves first, so items already reflect the move when the list
     * animates.
     */
    fun move(from: Int, to: Int) {
        viewModel.move(from, to)
        notifyItemMoved(from, to)
    }
}
