/*
 * Shows an expandable beach safety panel with forecast text, optional bullet points, an alert
 * state and a row of help buttons. The layout is inflated without a parent and added as the only
 * child in init. After inflation, each button either opens a markdown help screen or asks the host
 * to scroll to tides. Every action, and each expand and collapse, is reported to the beach safety
 * analytics tracker. The host fills the content through setAdvice and may hide the messages
 * through setBeachSafetyMessagesVisibility.
 */
package uk.gov.selrara.weather.android.ui.forecast

import analytics.BeachSafetyAnalytics

import uk.gov.selrara.weather.android.databinding.BeachSafetyTipsViewBinding

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.markdown.MarkdownActivity
import uk.gov.selrara.weather.android.model.day.BeachSafetyAdvice

class BeachSafetyTipsView constructor(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val binding: BeachSafetyTipsViewBinding = BeachSafetyTipsViewBinding.inflate(LayoutInflater.from(context))
    private val beachSafetyAnalytics: BeachSafetyAnalytics

    init {
        beachSafetyAnalytics = BeachSafetyAnalytics(SelraRaApplication.appComponent.analyticsTracker)
        addView(binding.root)
    }

    /**
     * Wired as the panel's expand/collapse callback, so each toggle sends one analytics event.
     */
    private fun handleExpandChange(expand: Boolean) {
        if (expand) {
            beachSafetyAnalytics.trackExpanded()
        } else {
            beachSafetyAnalytics.trackCollapsed()
        }
    }

    private fun showRnliBeachTool() {
        MarkdownActivity.launch(context,
                activityTitle = context.resources.getString(R.string.help_title_rnli_beach_tool),
                markdownTop = context.resources.getString(R.string.help_rnli_beach_tool))
        beachSafetyAnalytics.trackAction(BeachSafetyAnalytics.BeachSafetyEvent.rnli_beach_tool)
    }

    private fun showFloatToLive() {
        MarkdownActivity.launch(context,
                activityTitle = context.resources.getString(R.string.help_title_float_to_live),
                markdownTop = context.resources.getString(R.string.help_float_to_live))
        beachSafetyAnalytics.trackAction(BeachSafetyAnalytics.BeachSafetyEvent.rnli_float_to_live)
    }

    private fun showRipCurrent() {
        MarkdownActivity.launch(context,
                activityTitle = context.resources.getString(R.string.help_title_rip_currents),
                markdownTop = context.resources.getString(R.string.help_rip_currents))
        beachSafetyAnalytics.trackAction(BeachSafetyAnalytics.BeachSafetyEvent.rip_current)
    }

    /**
     * Scrolling is left to the host. If onScrollToTidesRequested is unset nothing scrolls, but the
     * event is still tracked.
     */
    private fun showTideTimes() {
        onScrollToTidesRequested?.invoke()
        beachSafetyAnalytics.trackAction(BeachSafetyAnalytics.BeachSafetyEvent.tide_times)
    }

    private fun showCall999() {
        MarkdownActivity.launch(
                context,
                activityTitle = context.resources.getString(R.string.help_title_999),
                markdownTop = context.resources.getString(R.string.help_999_body),
                markdownTextBottom = context.resources.getString(R.string.help_999_subtitle))
        beachSafetyAnalytics.trackAction(BeachSafetyAnalytics.BeachSafetyEvent.call_999)
    }

    /**
     * Only a title is passed, unlike the other help screens, which also pass body text.
     */
    private fun showBeachSafetyTips() {
        MarkdownActivity.launch(
                context,
                context.resources.getString(R.string.help_title_beach_safety_tips))
        beachSafetyAnalytics.trackAction(BeachSafetyAnalytics.BeachSafetyEvent.beach_safety_tips_10)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // The panel starts collapsed after every inflation, whatever state it had before.
        binding.expandablePanel.expanded = false
        binding.expandablePanel.onExpandCollapse = { handleExpandChange(it) }

        binding.rnliBeachTool.button.setOnClickListener { showRnliBeachTool() }
        binding.floatToLive.button.setOnClickListener { showFloatToLive() }
        binding.ripCurrent.button.setOnClickListener { showRipCurrent() }
        binding.tideTimes.button.setOnClickListener { showTideTimes() }
        binding.call999.button.setOnClickListener { showCall999() }
        binding.beachSafetyTips.setOnClickListener { showBeachSafetyTips() }
    }

    fun setAdvice(advice: BeachSafetyAdvice) {
        binding.forecastTableText.text = advice.forecastTableText
        // Visibility depends on the points list being non-empty, while the displayed text comes
        // from pointsMarkdown.
        if (advice.forecastTablePoints.isNotEmpty()) {
            binding.pointsText.visibility = View.VISIBLE
            binding.pointsText.markdown = advice.pointsMarkdown
        } else {
            binding.pointsText.visibility = View.GONE
        }
        // On an alert, the report icon is also placed on the panel header with the description
        // "Alert". A non-alert advice does not clear a header icon set earlier; only
        // setBeachSafetyMessagesVisibility(View.GONE) does that.
        binding.alertIcon.visibility = if (advice.alert) {
            ResourcesCompat.getDrawable(context.resources, R.drawable.ic_report, null)?.let {
                binding.expandablePanel.setIcon(it, "Alert")
            }
            View.VISIBLE
        } else {
            View.GONE
        }

        // Alert advice uses the beach alert colour for both the table text and the points text;
        // otherwise both use accessible black.
        val textColor = ContextCompat.getColor(context, if (advice.alert) R.color.mo_color_beach_alert else R.color.mo_color_accessible_black)
        binding.forecastTableText.setTextColor(textColor)
        binding.pointsText.setBlockTextColor(textColor)
    }

    public fun setBeachSafetyMessagesVisibility(visibility: Int) {
        binding.beachSafetyMessages.visibility = visibility
        // Only GONE clears the header icon. VISIBLE or INVISIBLE leave it as it was.
        if (visibility ==  View.GONE) {
            binding.expandablePanel.setIcon(null, "")
        }
    }
    /**
     * Set by the host to handle the tide times button; invoked only from showTideTimes.
     */
    var onScrollToTidesRequested: (() -> Unit)? = null
}
