package longrange

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import uk.gov.selrara.weather.android.databinding.LongRangeForecastBinding

/** One long-range period: its dates as a header that opens or closes its text and update time. */
class LongRangeForecastView(context: Context) : LinearLayout(context) {
    private val binding = LongRangeForecastBinding.inflate(LayoutInflater.from(context), this)

    init {
        orientation = VERTICAL
        binding.dateRange.setOnClickListener { binding.body.visibility = if (binding.body.visibility == View.VISIBLE) View.GONE else View.VISIBLE }
    }

    fun setContent(dateRange: String, text: String, updated: String) {
        binding.dateRange.text = dateRange
        binding.text.text = text
        binding.updated.text = updated
    }

    fun expand() {
        binding.body.visibility = View.VISIBLE
    }
}
