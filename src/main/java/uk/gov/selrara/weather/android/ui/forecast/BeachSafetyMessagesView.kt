/*
 * A card that shows beach safety advice: a summary, an optional block of points drawn from
 * markdown, and an alert marker. The layout is inflated once and attached in init, so setAdvice
 * can be called again to refresh the same views. The alert flag sets both the marker's visibility
 * and the text color.
 */
package uk.gov.selrara.weather.android.ui.forecast

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import uk.gov.selrara.weather.android.databinding.BeachSafetyMessagesBinding
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.model.day.BeachSafetyAdvice

class BeachSafetyMessagesView(
    context: Context,
    attrs: AttributeSet?
) : CardView(context, attrs) {

    /**
     * Inflated without a parent, so the init block must add its root as the card's child.
     */
    private val binding = BeachSafetyMessagesBinding.inflate(LayoutInflater.from(context))

    init {
        addView(binding.root)
    }

    fun setAdvice(advice: BeachSafetyAdvice) {
        binding.beachSafetySummary.text = advice.forecastTableText

        // Visibility depends on forecastTablePoints, but the text shown comes from pointsMarkdown.
        // GONE also frees the block's space.
        if (advice.forecastTablePoints.isNotEmpty()) {
            binding.beachSafetyPoints.visibility = View.VISIBLE
            binding.beachSafetyPoints.markdown = advice.pointsMarkdown
        } else {
            binding.beachSafetyPoints.visibility = View.GONE
        }

        binding.beachSafetyAlert.visibility = if (advice.alert) View.VISIBLE else View.GONE

        // The brand color is used when there is an alert, and the primary color otherwise. It is
        // applied to both the summary and the points.
        val colorId = if (advice.alert) {
            R.color.token_text_brand
        } else {
            R.color.token_text_primary
        }
        val color = ContextCompat.getColor(context, colorId)
        binding.beachSafetySummary.setTextColor(color)
        binding.beachSafetyPoints.setBlockTextColor(color)
    }
}
