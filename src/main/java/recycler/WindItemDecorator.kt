package recycler

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Space between the cells of the wind list. */
class WindItemDecorator(private val spacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // spacing pixels to the right of every cell, the last one included.
        outRect.set(0, 0, spacing, 0)
    }
}
