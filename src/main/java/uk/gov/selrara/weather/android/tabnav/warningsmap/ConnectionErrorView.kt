/*
 * Shows a banner inside this RelativeLayout when WarningListView reports warnings served from the
 * HTTP cache, with the API response time formatted as its timestamp, and hides it in every other
 * case.
 */
package uk.gov.selrara.weather.android.tabnav.warningsmap

import uk.gov.selrara.weather.android.databinding.ConnectionErrorViewBinding
import utils.DateUtils

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout

class ConnectionErrorView(
    context: Context?,
    attrs: AttributeSet?
) : RelativeLayout(context, attrs) {

    val binding = ConnectionErrorViewBinding.inflate(
        LayoutInflater.from(context),
        this,
        true
    )

    fun hide() {
        setVisibility(GONE)
    }

    fun showError(errorDisplayed: Boolean, apiResponseTime: Long?) {
        // Hiding first means any call with errorDisplayed false leaves the banner gone. A null
        // apiResponseTime sets the timestamp text to null.
        setVisibility(GONE)

        if (errorDisplayed) {
            setVisibility(VISIBLE)
            binding.timestampText.text = apiResponseTime?.let { DateUtils.formatDate(it) }
        }
    }
}
