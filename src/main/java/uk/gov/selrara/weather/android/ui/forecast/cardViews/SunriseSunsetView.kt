/*
 * Card that shows a day's sunrise and sunset times in the location's time zone, plus one spoken
 * description of both. bindDay sets the header, the two times and the container's content
 * description. setHyphen puts placeholders in the two time fields, and the companion object builds
 * the description text.
 */
package uk.gov.selrara.weather.android.ui.forecast.cardViews

import uk.gov.selrara.weather.android.databinding.SunriseSunsetBinding
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.cardview.widget.CardView
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.model.day.ForecastDay

class SunriseSunsetView(context: Context, attrs: AttributeSet?) : CardView(context, attrs) {

    val binding: SunriseSunsetBinding =
        SunriseSunsetBinding.inflate(LayoutInflater.from(context))

    init {
        addView(binding.root)
    }

    /**
     * Only the two time fields change here. The title and the content description are left as they
     * were.
     */
    fun setHyphen(hyphen: String) {
        binding.sunriseTime.text = hyphen
        binding.sunsetTime.text = hyphen
    }

    fun bindDay(day: ForecastDay, mTimezone: String) {
        // The context is taken from a child view and passed to the ForecastDay time formatters.
        val context = binding.sunriseTime.context
        binding.header.title.text = context.getString(R.string.sunrise_and_sunset)
        binding.header.keyButton.visibility = View.GONE
        //Sunrise
        val sunriseText = day.getSunrise(context, mTimezone)
        binding.sunriseTime.text = sunriseText
        //Sunset
        val sunsetText = day.getSunset(context, mTimezone)
        binding.sunsetTime.text = sunsetText

        binding.sunriseSunsetContainer.contentDescription = SunriseSunsetDescriptions.describe(sunriseText, sunsetText)
    }

    /**
     * A named companion, so other code can call SunriseSunsetDescriptions.describe without an
     * instance.
     */
    companion object SunriseSunsetDescriptions {
        fun describe(sunriseText: String?, sunsetText: String?): String {
            // Both null and "-" count as no time. ("06:10", "-") gives "Sunrise is at 06:10 and
            // there is no sunset for this day", and two missing values give the single combined
            // sentence.
            val noSunrise = sunriseText == null || sunriseText == "-"
            val noSunset = sunsetText == null || sunsetText == "-"

            if (noSunrise && noSunset) {
                return "There is no sunrise or sunset for this day"
            }

            val sunriseDescription = if (noSunrise) "There is no sunrise for this day" else "Sunrise is at $sunriseText"
            // These parts start in lower case because they follow "and" in the joined sentence.
            val sunsetDescription = if (noSunset) "there is no sunset for this day" else "sunset is at $sunsetText"

            return "$sunriseDescription and $sunsetDescription"
        }
    }
}
