/*
 * Lays the thumb wheel out horizontally and replaces smooth scrolling with a scroller whose speed
 * is scaled to the content width. A scroll across all range steps therefore takes about range
 * times STEP_MILLIS, whatever the screen size.
 */
package uk.gov.selrara.weather.android.tabnav.weathermap

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/** The thumb wheel's horizontal layout: a smooth scroll (playback) passes each of the [range] steps in the same time. */
class ThumbWheelScrollingLayout(context: Context, private val range: Int) : LinearLayoutManager(context, HORIZONTAL, false) {

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
        val scroller = object : LinearSmoothScroller(recyclerView.context) {
            // Milliseconds per pixel; e.g. range 24 over a 4800 px scroll range gives 300 × 24 /
            // 4800 = 1.5 ms per pixel, so each 200 px step takes 300 ms. The width is kept at
            // least 1 so an empty layout doesn't divide by zero.
            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float =
                STEP_MILLIS * range / computeHorizontalScrollRange(state).coerceAtLeast(1)
        }
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }

    private companion object {
        const val STEP_MILLIS = 300f
    }
}
