/*
 * A horizontal pair of back and forward buttons that pages an attached RecyclerView by one full
 * view width per press. The host must assign recyclerView before this view is attached to a
 * window. Attaching wires the click handlers and hooks scroll and layout listeners into the list,
 * and detaching unhooks those listeners. Every scroll or layout change of the list re-checks which
 * directions it can still move and sets each button's enabled state and icon to match. A press
 * first tells the optional PagingButtonsListener which direction was asked for, then scrolls the
 * list.
 */
package uk.gov.selrara.weather.android

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import uk.gov.selrara.weather.android.databinding.PagingButtonsBinding
import utils.AccessibilityUtils
import java.util.Optional

class PagingButtons(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /**
     * Must be set before attach, since scroll and onLayoutChanged dereference it with !! and throw
     * if it is null.
     */
    var recyclerView: RecyclerView? = null
    var binding: PagingButtonsBinding? = null
    private var listener: PagingButtonsListener? = null
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            this@PagingButtons.onScrolled(recyclerView)
        }
    }
    private val layoutListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
        this@PagingButtons.onLayoutChanged()
    }

    init {
        val array = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.PagingButtons,
                0,
                0
        )
        try {
            // Takes the first attribute of the PagingButtons styleable as the noun in the spoken
            // labels, falling back to "forecast" when absent, so the back button reads "Scroll
            // forecast back".
            val content = Optional.ofNullable(array.getString(
                    0
            )).orElse("forecast")
            binding = PagingButtonsBinding.inflate(
                    LayoutInflater.from(context),
                    this
            )
            binding?.backButton?.contentDescription = "Scroll %s back".format(content)
            // Both buttons start disabled until the first scroll or layout callback from the list
            // reports which directions are open.
            binding?.backButton?.isEnabled = false
            binding?.forwardButton?.contentDescription = "Scroll %s forward".format(content)
            binding?.forwardButton?.isEnabled = false
            orientation = HORIZONTAL
        } finally {
            // Recycled in finally so the typed array is released even if inflation throws.
            array.recycle()
        }
    }
    /**
     * backward takes priority when both flags are true; with neither set, no listener call is made
     * and the list still scrolls forward.
     */
    private fun scroll(backward: Boolean, forward: Boolean) {
        if (backward) {
            this.listener?.onScrollRequested(false)
        } else if (forward) {
            this.listener?.onScrollRequested(true)
        }
        recyclerView!!.apply {
            // Feeds a down event so the list stops any scroll in progress
            onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
            // With touch exploration on, the list animates by one full width, and otherwise it
            // jumps at once; for a list 1080 px wide, a back press moves it by -1080.
            if (AccessibilityUtils.isTouchExplorationEnabled(this@PagingButtons.context)) {
                smoothScrollBy(
                    if (backward) -this.width else this.width,
                    0, AccelerateDecelerateInterpolator()
                )
            } else {
                scrollBy(if (backward) -this.width else this.width, 0)
            }
        }
    }

    private fun onScrolled(
            recyclerView: RecyclerView
    ) {
        updateButtons(recyclerView)
    }

    private fun onLayoutChanged() {
        updateButtons(recyclerView!!)
    }

    private fun updateButtons(recyclerView: RecyclerView) {
        // True when content lies to the left of the current position, so the back button is
        // disabled only at the start of the list.
        val isLeftEnabled = recyclerView.canScrollHorizontally(-1)
        binding?.backButton?.isEnabled = isLeftEnabled
        binding?.backButton?.setImageDrawable(
            ResourcesCompat.getDrawable(
                resources,
                if (isLeftEnabled) 2131230888 else 2131230889,
                context.theme
            )
        )
        val isRightEnabled = recyclerView.canScrollHorizontally(1)
        binding?.forwardButton?.isEnabled = isRightEnabled
        binding?.forwardButton?.setImageDrawable(
            ResourcesCompat.getDrawable(
                resources,
                if (isRightEnabled) 2131230886 else 2131230887,
                context.theme
            )
        )
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // With no list set at attach time, no click handlers or list listeners are installed and
        // both buttons stay disabled.
        if (recyclerView == null) {
            return
        }
        binding?.backButton?.setOnClickListener { view -> this.scroll(true, false) }
        binding?.forwardButton?.setOnClickListener { view -> this.scroll(false, true) }
        // Each attach adds the scroll and layout listeners, and each detach removes them.
        recyclerView?.apply {
            addOnScrollListener(scrollListener)
            addOnLayoutChangeListener(layoutListener)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Unhooking here stops the list from calling back into this view after it has left the
        // window.
        recyclerView?.removeOnScrollListener(scrollListener)
        recyclerView?.removeOnLayoutChangeListener(layoutListener)
    }

    fun setPagingButtonsListener(listener: PagingButtonsListener) {
        this.listener = listener
    }

    /**
     * Receives true for a forward press and false for a back press, before the list is scrolled.
     */
    interface PagingButtonsListener {
        fun onScrollRequested(forward: Boolean)
    }
}
