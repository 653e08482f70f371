/*
 * Tells ItemTouchHelper which rows may be dragged. Only saved-location rows may move, and only
 * vertically. Swiping is off. With long press disabled, drags start only when asked for
 * explicitly.
 */
package uk.gov.selrara.weather.android.ui.edit

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/** Drag reordering of the saved locations, started from a row's handle. */
class EditItemTouchCallback(private val adapter: EditAdapter) : ItemTouchHelper.Callback() {

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) =
        makeMovementFlags(if (adapter.isMovable(viewHolder.bindingAdapterPosition)) ItemTouchHelper.UP or ItemTouchHelper.DOWN else 0, 0)

    override fun isLongPressDragEnabled() = false

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // A drop onto the current-location row is refused, so that row stays first.
        if (!adapter.isMovable(target.bindingAdapterPosition)) return false
        adapter.move(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
        return true
    }

    /**
     * Swipe flags are zero, so no swipe reaches this.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
}
