/*
 * Card whose button logs a click through LongRangeTracker and then opens LongRangeActivity from
 * the host Activity.
 */
package uk.gov.selrara.weather.android.tabnav.weather

import analytics.LongRangeTracker
import uk.gov.selrara.weather.android.databinding.LongRangeBinding

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.cardview.widget.CardView

import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.ui.forecast.LongRangeActivity

class LongRangeView(
    context: Context?,
    attrs: AttributeSet?
) : CardView(context!!, attrs) {

    /**
     * Inflated without a parent, so the layout is attached only when onFinishInflate adds its
     * root.
     */
    private val binding: LongRangeBinding =
            LongRangeBinding.inflate(LayoutInflater.from(context))
    private val analytics: LongRangeTracker =
            LongRangeTracker(SelraRaApplication.appComponent.analyticsTracker)

    init {
        binding.longRangeButton.setOnClickListener { view -> openLongRangeScreen(this, context, view) }
    }

    companion object {
        private fun openLongRangeScreen(longRangeView: LongRangeView, context: Context?, view: View) {
            longRangeView.analytics.trackClick()
            // Requires the view's context to be an Activity. A null or non-Activity context fails
            // at the cast, before anything is launched.
            LongRangeActivity.launch((context as Activity?)!!)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Android calls this after inflating the card from XML, so the binding's root is added as
        // a child only on that path.
        addView(binding.root)
    }
}
