/*
 * A horizontal time-selector wheel built on a RecyclerView, with a centring snap helper, a time
 * label and a play button. setTimeSteps must run first: it installs the adapter, layout manager,
 * snap helper and the touch and scroll listeners. The scroll listener then derives the current
 * step from the first visible item, updates the label, fires haptics and tells
 * onTimestepChangedListener about changes and settles. Playback is a smooth scroll toward the last
 * item, and the shared playing and seeking flags decide whether scroll-state changes log analytics
 * or report a settled step.
 */
package uk.gov.selrara.weather.android.tabnav.weathermap

import analytics.Analytics
import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import uk.gov.selrara.weather.android.databinding.ThumbWheelBinding
import timewheel.LayoutDecoration
import timewheel.SpacingDecoration
import timewheel.TimeAdapter
import timewheel.TimestepChangedListener
import uk.gov.selrara.weather.android.R
import utils.DateUtils

class ThumbWheelView : ConstraintLayout {
    val binding = ThumbWheelBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * True from the moment togglePlayback starts until stopPlayback runs; it enables wrap-around
     * in applyScrollBoundary and suppresses settle callbacks.
     */
    private var playing = false
    /**
     * Any touch resets this to false, and the first idle state after that sets it true, so
     * "map_seek" is logged once per touch rather than once per idle event.
     */
    private var seeking = false
    var onTimestepChangedListener: TimestepChangedListener? = null

    val recyclerView get() = binding.timeSelector

    /**
     * Falls back to 0 when no LinearLayoutManager is set; it can be RecyclerView.NO_POSITION (-1)
     * when nothing is laid out, which onScrolled clamps.
     */
    val timePos get() = (binding.timeSelector.layoutManager as LinearLayoutManager?)?.findFirstVisibleItemPosition() ?: 0

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    fun addDecoration(decoration: SpacingDecoration) {
        binding.timeSelector.addItemDecoration(decoration)
    }

    fun addDecoration(decoration: LayoutDecoration) {
        binding.timeSelector.addItemDecoration(decoration)
    }

    fun removeDecoration(decoration: LayoutDecoration) {
        binding.timeSelector.removeItemDecoration(decoration)
    }

    fun setWheelVisible(visible: Boolean) {
        binding.timeLabel.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        binding.timeSelector.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    @SuppressLint("ClickableViewAccessibility")
    fun setTimeSteps(
        range: Int,
        padding: Int,
        initialPos: Int,
        adapter: TimeAdapter,
        timeSteps: List<Long>
    ) {
        binding.timeSelector.setPadding(padding, 0, padding, 0)

        // clear any listeners from a previous setup
        binding.timeSelector.adapter = adapter
        binding.timeSelector.clearOnScrollListeners()
        // setTimeSteps may run more than once, and attaching a second SnapHelper throws if an
        // OnFlingListener is still set, so the old one is cleared first.
        binding.timeSelector.onFlingListener = null

        binding.timeSelector.setHasFixedSize(true)
        binding.timeSelector.layoutManager = ThumbWheelScrollingLayout(context, range)
        binding.timeSelector.scrollToPosition(initialPos)
        object : LinearSnapHelper() {
            // Snaps by moving the target view's centre to the RecyclerView's centre; e.g. left 300
            // and width 100 in a 600 px wheel gives 300 + 50 - 300 = 50 px to the right, with no
            // vertical move.
            override fun calculateDistanceToFinalSnap(
                layoutManager: RecyclerView.LayoutManager,
                targetView: View
            ): IntArray? {
                return intArrayOf(
                    targetView.left + targetView.width / 2 - binding.timeSelector.width / 2,
                    0
                )
            }
        }.attachToRecyclerView(binding.timeSelector)

        // Returning false leaves the touch to the RecyclerView so dragging still scrolls; every
        // touch event stops playback.
        binding.timeSelector.setOnTouchListener { _, _ ->
            seeking = false
            stopPlayback()
            false
        }

        binding.timeSelector.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Starts at initialPos, so arriving at the initial position is not reported as a
            // change.
            private var lastPosition = initialPos

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // An empty list has no step to show (coerceIn would throw on its empty range).
                if (timeSteps.isEmpty()) return
                // Clamps into the timeSteps range, so -1 becomes 0 and positions past the list end
                // become its last index.
                val currPosition = timePos.coerceIn(0, timeSteps.size - 1)
                    binding.timeLabel.text =
                        DateUtils.formatTime(context, timeSteps[currPosition])

                // Taken from the adapter rather than timeSteps, so the loop bounds follow the
                // adapter's item count.
                val lastIndex = adapter.itemCount - 1
                applyScrollBoundary(recyclerView, currPosition, lastIndex)

                val currStep = timeSteps.getOrNull(currPosition)
                // Haptics and the change callback fire only when the index changes, not on every
                // pixel of scrolling.
                if (currPosition != lastPosition) {
                    binding.timeSelector.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                    onTimestepChangedListener?.onTimestepChanged(currPosition, currStep)
                }
                lastPosition = currPosition
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                val rvIdle = newState == RecyclerView.SCROLL_STATE_IDLE
                val settling = newState == RecyclerView.SCROLL_STATE_SETTLING
                if (rvIdle && !seeking && !playing) {
                    seeking = true
                    Analytics.logEvent("map_seek")
                }

                // A settled step is reported whenever the wheel comes to rest while not playing,
                // using the position recorded by the last onScrolled.
                if (!settling && rvIdle && !playing) {
                    val currStep = timeSteps.getOrNull(lastPosition)
                    onTimestepChangedListener?.onTimestepSettled(lastPosition, currStep)
                }
            }
        })
    }

    /**
     * Loops playback: with 10 items, reaching index 9 jumps straight to 0 without animation, and
     * being at 0 while playing starts a new smooth scroll toward 9. When not playing it does
     * nothing.
     */
    private fun applyScrollBoundary(
        recyclerView: RecyclerView,
        currPosition: Int,
        lastIndex: Int
    ) {
        if (playing && currPosition == lastIndex) {
            recyclerView.scrollToPosition(0)
        }
        if (playing && currPosition == 0) {
            recyclerView.smoothScrollToPosition(lastIndex)
        }
    }

    /**
     * Drops every scroll listener, so the label and step callbacks stay silent until setTimeSteps
     * runs again; INVISIBLE keeps the wheel's layout space.
     */
    fun hideWheel() {
        setPlayEnabled(false)
        binding.timeLabel.visibility = INVISIBLE
        binding.timeSelector.visibility = INVISIBLE
        binding.timeSelector.clearOnScrollListeners()
        binding.playButton.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_baseline_play_disabled_24, null))
    }

    /**
     * Disabling also removes the click listener, so playback cannot start while the disabled icon
     * is shown.
     */
    fun setPlayEnabled(enabled: Boolean) {
        if (enabled) {
            binding.playButton.isEnabled = true
            binding.playButton.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_baseline_play_arrow_24, null))
            binding.playButton.contentDescription = resources.getString(R.string.play_animation)
            binding.playButton.setOnClickListener {
                togglePlayback(it)
            }
        } else {
            binding.playButton.isEnabled = false
            binding.playButton.setOnClickListener(null)
            binding.playButton.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_baseline_play_disabled_24, null))
            binding.playButton.contentDescription = resources.getString(R.string.play_animation)

        }
    }

    private fun togglePlayback(view: View) {
        if (playing) {
            stopPlayback()
            Analytics.logEvent("map_pause")
        } else {
            playing = true
            binding.playButton.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_baseline_pause_24, null))
            binding.playButton.contentDescription = resources.getString(R.string.pause_animation)

            // step back slightly when the wheel can't scroll further right
            if(!binding.timeSelector.canScrollHorizontally(View.FOCUS_RIGHT)) {
                // Moves 1 px left so the wheel is no longer at its right edge before the smooth
                // scroll starts.
                binding.timeSelector.scrollBy(-1, 0)
            }

            (binding.timeSelector.adapter as TimeAdapter?)?.let {
                binding.timeSelector.smoothScrollToPosition(it.itemCount - 1)
            }
            Analytics.logEvent("map_play")
        }
    }

    fun stopPlayback() {
        // Does nothing unless playing; playing is cleared before stopScroll so the resulting idle
        // state is handled as a non-playback stop.
        if (playing) {
            binding.playButton.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_baseline_play_arrow_24, null))
            binding.playButton.contentDescription = resources.getString(R.string.play_animation)
            playing = false
            binding.timeSelector.stopScroll()
            // 250 ms later on the main thread, a 1 px smooth scroll produces fresh scroll and idle
            // events after playback has stopped.
            Handler(Looper.getMainLooper()).postDelayed({ nudgeScroll() }, 250)
        }
    }

    private fun nudgeScroll() {
        binding.timeSelector.smoothScrollBy(1, 0)
    }
}
