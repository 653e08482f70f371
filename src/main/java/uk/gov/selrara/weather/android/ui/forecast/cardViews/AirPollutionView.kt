/*
 * Card that shows one day's air quality index on an indicator, with a header key button. bindDay
 * either sets the indicator level, the accessibility text and a key button that asks the
 * controller to show the air quality key, or resets the indicator and hides the key button when
 * IndexValidator finds no index.
 */
package uk.gov.selrara.weather.android.ui.forecast.cardViews

import controller.ForecastView
import uk.gov.selrara.weather.android.databinding.AirPollutionBinding
import utils.DateUtils
import utils.IndexValidator
import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.cardview.widget.CardView
import java.util.Locale
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.model.day.ForecastDay

class AirPollutionView(context: Context, attrs: AttributeSet?) : CardView(context, attrs) {

    /**
     * The binding is inflated with no parent, so init must add its root to the card by hand.
     */
    val binding: AirPollutionBinding =
        AirPollutionBinding.inflate(LayoutInflater.from(context))

    init {
        addView(binding.root)
    }

    fun isIndicatorShown(): Boolean {
        return binding.airQualityIndicator.isShown
    }

    fun bindDay(forecastDay: ForecastDay, mTimezone: String, mResources: Resources, mController: ForecastView) {
        val airQuality = forecastDay.dayAirQualityIndex
        // Whether the card shows a level or the reset state depends only on this check.
        if (IndexValidator.isPresent(airQuality)) {
            //Air Quality indicator
            binding.airQualityIndicator.setIndicatorValue(airQuality!!)
            binding.header.keyButton.visibility = View.VISIBLE
            binding.header.title.text = context.getString(R.string.air_pollution)
            binding.header.keyButton.contentDescription =
                String.format("Key to %s", context.getString(R.string.air_pollution))
            binding.airQualityIndicator.contentDescription =
                binding.airQualityIndicator.describeLevel(context.getString(R.string.air_pollution))
            //Dialog onClick listener
            val dateString = if (DateUtils.isToday(forecastDay.dateInMillis, mTimezone)) {
                mResources.getString(R.string.today).lowercase(Locale.getDefault())
            } else {
                DateUtils.formatDateInZone(forecastDay.dateInMillis, mTimezone)!!
            }
            // The level is read from the indicator when the button is clicked, so the dialog
            // reflects whatever value was last set.
            binding.header.keyButton.setOnClickListener { view ->
                mController.showAirQualityKey(
                    binding.airQualityIndicator.getIndicatorLevel(),
                    dateString
                )
            }
        } else {
            //Hide Air Quality view
            binding.airQualityIndicator.reset()
            // Hiding the key button makes its listener unreachable. The indicator's own click
            // listener is cleared as well.
            binding.header.keyButton.visibility = View.GONE
            binding.airQualityIndicator.setOnClickListener(null)
        }
    }

    fun setCardVisibility(visibility: Int) {
        this.visibility = visibility
    }
}
