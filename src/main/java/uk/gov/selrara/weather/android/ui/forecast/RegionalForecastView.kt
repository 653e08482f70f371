/*
 * Shows the regional forecast period that covers a given moment. updateForecast hides the whole
 * view when there is no forecast, the forecast has no periods, or no period contains the time.
 * Otherwise it fills in the region name, the headline and the day and night outlook rows, and
 * hides any row whose text is null. findPeriodAt chooses the period, formatDayLabel and
 * getOutlookLabel build the row labels, and TemperatureFormatter renders outlook text in Celsius
 * or Fahrenheit.
 */
package uk.gov.selrara.weather.android.ui.forecast

import uk.gov.selrara.weather.android.databinding.RegionalForecastBinding
import utils.DateUtils
import utils.TemperatureFormatter
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import org.joda.time.LocalDate
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.model.regional.RegionalForecast
import uk.gov.selrara.weather.android.model.regional.RegionalForecastPeriod

class RegionalForecastView(context: Context, attrs: AttributeSet?) :
    LinearLayout(context, attrs) {
    @JvmField
    val binding = RegionalForecastBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Periods are scanned in list order, so if two periods overlap, the first one that matches is
     * used.
     */
    private fun findPeriodAt(forecast: RegionalForecast, time: Long): RegionalForecastPeriod? {
        for (period in forecast.regionalForecastPeriods) {
            val start = period.dateStart
            val end = period.dateEnd
            // Each period is the half-open range [dateStart, dateEnd). For example, with a period
            // of 0..100 and time 100, this period does not match and the next one is checked.
            if (start <= time && end > time) {
                return period
            }
        }
        return null
    }

    private fun formatDayLabel(period: RegionalForecastPeriod): String {
        // The when has a branch for each Day value listed here: today's string, a single date, or
        // a date range.
        return when (period.day) {
            RegionalForecastPeriod.Day.DAY_1 -> resources.getString(R.string.regional_outlook_today)
            RegionalForecastPeriod.Day.DAY_2 -> DateUtils.formatDate(period.dateStart)
            RegionalForecastPeriod.Day.DAY_3_to_5 -> {
                val start = DateUtils.formatDate(period.dateStart)
                // dateEnd is exclusive, as in findPeriodAt, so one day is taken off to show the
                // last day actually covered. An end at the start of the 6th shows the 5th.
                val end = DateUtils.formatLocalDate(LocalDate(period.dateEnd).minusDays(1))
                "$start to $end"
            }
        }
    }

    /**
     * nightOutlook is checked before dayOutlook, so the tonight string wins whenever both are set.
     * "-" is returned only when neither is set.
     */
    private fun getOutlookLabel(period: RegionalForecastPeriod): String {
        if (period.nightOutlook != null) {
            return resources.getString(R.string.regional_outlook_tonight)
        }
        if (period.dayOutlook != null) {
            return resources.getString(R.string.regional_outlook_days)
        }
        return "-"
    }

    fun updateForecast(forecast: RegionalForecast?, time: Long, useFahrenheit: Boolean) {
        // Both a null list and an empty list hide the view before any binding is touched.
        if (forecast == null || forecast.regionalForecastPeriods == null || forecast.regionalForecastPeriods.isEmpty()) {
            visibility = GONE
            return
        }

        val period = findPeriodAt(forecast, time)
        if (period == null) {
            visibility = GONE
            return
        }

        // The view is made visible only once a period is found, so a view hidden by an earlier
        // call comes back when data returns.
        visibility = VISIBLE

        binding.regionName.text = forecast.regionName

        // Each row sets both its text and its visibility, so a reused view never shows stale text
        // from an earlier forecast.
        if (period.headlineOutlook == null) {
            binding.headlineOutlook.visibility = GONE
        } else {
            binding.headlineOutlook.text = period.headlineOutlook
            binding.headlineOutlook.visibility = VISIBLE
        }


        if (period.dayOutlook == null) {
            binding.dayLabel.visibility = GONE
            binding.dayOutlook.visibility = GONE
        } else {
            binding.dayLabel.text = formatDayLabel(period)
            binding.dayOutlook.text = TemperatureFormatter.formatOutlook(period.dayOutlook, useFahrenheit)

            binding.dayLabel.visibility = VISIBLE
            binding.dayOutlook.visibility = VISIBLE
        }

        if (period.nightOutlook == null) {
            binding.nightLabel.visibility = GONE
            binding.nightOutlook.visibility = GONE
        } else {
            // This branch runs only when nightOutlook is non-null, so getOutlookLabel returns the
            // tonight string here.
            binding.nightLabel.text = getOutlookLabel(period)
            binding.nightOutlook.text = TemperatureFormatter.formatOutlook(period.nightOutlook, useFahrenheit)

            binding.nightLabel.visibility = VISIBLE
            binding.nightOutlook.visibility = VISIBLE
        }
    }
}
