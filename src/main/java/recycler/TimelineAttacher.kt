package recycler

import androidx.recyclerview.widget.RecyclerView

/** Scrolls each of two horizontal lists along with the other, so their time steps stay in line. */
class TimelineAttacher(timeline: RecyclerView, list: RecyclerView) {
    /**
     * Set while the other list is moved, so its onScrolled does not scroll this one back in an
     * endless loop.
     */
    private var syncing = false

    init {
        follow(timeline, list)
        follow(list, timeline)
    }

    private fun follow(source: RecyclerView, target: RecyclerView) {
        source.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // dx 0 comes from vertical or layout-only scrolls, which are not passed on.
                if (syncing || dx == 0) return
                syncing = true
                target.scrollBy(dx, 0)
                syncing = false
            }
        })
    }
}
