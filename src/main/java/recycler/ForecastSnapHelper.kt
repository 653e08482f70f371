package recycler

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** When a horizontal list stops, scrolls it so that the nearest item starts at the left edge. */
class ForecastSnapHelper : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE) return
        val manager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val first = manager.findViewByPosition(manager.findFirstVisibleItemPosition()) ?: return
        // first.left is 0 or negative. If less than half the item is hidden, it scrolls back by
        // left. Otherwise it scrolls on by right, bringing the next item to the edge. For width
        // 100, left -30 gives dx -30, and left -70 gives right 30, so dx is 30.
        val dx = if (-first.left < first.width / 2) first.left else first.right
        if (dx != 0) recyclerView.smoothScrollBy(dx, 0)
    }
}
