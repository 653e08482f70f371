/*
 * A forecast card that shows one day's tide times: a date heading, a horizontally scrolling list
 * of tides, a rising or falling direction line, up to two "Next … tide" rows and the tide
 * station's location. setupRecyclerView wires the list to its adapter, snap helper and paging
 * buttons, and paging presses go to analytics. bindForecastDay fills the header and the key
 * button, and passes the day's tides to the adapter. It then calls bindTideTimes, which compares
 * the current time with each tide's parsed ISO time to split the tides into past and upcoming
 * ones. The direction line and the next-tide rows appear only when currentPosition is zero or
 * less.
 */
package uk.gov.selrara.weather.android.ui.forecast.cardViews

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import analytics.AnalyticsTracker
import recycler.ForecastSnapHelper
import controller.ForecastView
import adapters.ForecastTideTimesAdapter
import uk.gov.selrara.weather.android.databinding.TideTimesBinding
import utils.DateUtils
import utils.TemperatureFormatter
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.jvm.internal.Ref
import org.joda.time.DateTime
import org.joda.time.format.ISODateTimeFormat
import uk.gov.selrara.weather.android.PagingButtons
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.model.TideTime
import uk.gov.selrara.weather.android.model.day.ForecastDay

class TideTimesView@JvmOverloads constructor(context: Context, attr: AttributeSet?) : CardView(context, attr)
{

	/**
	 * Inflated with no parent, so the root joins the card only through addView in init.
	 */
	val binding = TideTimesBinding.inflate(LayoutInflater.from(context))
	init {
		addView(binding.root)
	}

	/**
	 * Returns whatever layout manager the recycler holds; setupRecyclerView sets a horizontal
	 * LinearLayoutManager.
	 */
	fun getRecyclerViewLayoutManager(): RecyclerView.LayoutManager? {
		return binding.tideTimesRecycler.layoutManager
	}

	fun setupRecyclerView(
			forecastTideTimesAdapter: ForecastTideTimesAdapter,
			analytics: AnalyticsTracker,
			forecastSnapHelper: ForecastSnapHelper
	)
	{
		// Each call adds another scroll listener, so calling this twice would attach the snap
		// helper twice.
		binding.tideTimesRecycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
		binding.tideTimesRecycler.addOnScrollListener(forecastSnapHelper)
		binding.tideTimesRecycler.adapter = forecastTideTimesAdapter
		// The paging buttons scroll this recycler, and their presses go to the analytics listener
		// below.
		binding.pagingButtons.recyclerView = binding.tideTimesRecycler
		binding.pagingButtons.setPagingButtonsListener(PagingAnalyticsListener(analytics))
	}

	private fun bindTideTimes(tideTimes: List<TideTime>, currentPosition: Int)
	{
		// Throws on an empty list, since index 0 is read before any check.
		var date = DateUtils.formatDate(tideTimes[0].getDateTimeInMillis())
		val dateText = resources.getString(R.string.tide_times_text, date)

		binding.tideDateText.text = dateText

		binding.tideTimesRecycler.visibility = View.VISIBLE


		// A position above zero hides the direction line and the next-tide rows.
		if (currentPosition > 0)
		{
			binding.tideDirectionText.visibility = View.GONE
			binding.nextTidesContainer.visibility = View.GONE
		}
		else
		{
			binding.tideDirectionText.visibility =
					View.VISIBLE

			binding.nextTidesContainer.visibility =
					View.VISIBLE
		}

		// If any tide lacks a time or a height, the coastguard notice is put before the date; the
		// first such tide ends the scan.
		for (tideTime in tideTimes)
		{
			if (tideTime.dateTime == null || tideTime.height == null)
			{
				binding.tideDateText.text = resources.getString(R.string.contact_coastguard_for_tide_times) + " " + dateText
				break
			}
		}

		val now = DateTime()

		// previousTide is the last tide in list order whose time is strictly before now, or null
		// if there is none; nextTides keeps the tides strictly after now. A tide exactly at now,
		// or with no time, is in neither. For example, with a low tide at 03:00, a high at 09:00,
		// a low at 15:00 and now at 10:00, previousTide is the 09:00 high and nextTides holds only
		// the 15:00 low.
		val previousTide = tideTimes.filter { isAfterDateTime(now, it) }.reduceOrNull { a, b -> b}
		val nextTides = tideTimes.filter { isBeforeDateTime(now, it) }

		if (previousTide != null && previousTide?.event != null && nextTides.isNotEmpty())
		{
			// When the two events match, the direction line is hidden. Low followed by high, in
			// any letter case, reads as low to high, and any other differing pair reads as high to
			// low, so the example above gives high to low.
			if (!previousTide?.event.equals(nextTides.get(0)?.event))
			{
				binding.tideDirectionText.text =
						if ("low".equals(previousTide?.event, true) && "high".equals(nextTides.get(0)?.event, true))
						{
							resources.getString(R.string.tide_time_low_to_high)
						}
						else
						{
							resources.getString(R.string.tide_time_high_to_low)
						}
			}
			else
			{
				binding.tideDirectionText.visibility = View.GONE
			}
		}
		else
		{
			binding.tideDirectionText.visibility = View.GONE
		}

		// Rows from an earlier bind are cleared before the early return, so later pages show none
		// and rebinding does not stack duplicates.
		binding.nextTidesContainer.removeAllViews()
		if (currentPosition > 0)
			return
		// Shared across the added rows so the first and second get different ids
		val count = Ref.IntRef()

		nextTides.take(2).forEach { tt->
			addTideTextView(this, count, tt)
		}
	}

	private fun addTideTextView(tideTimesView: TideTimesView, count: Ref.IntRef, it: TideTime) {
		if(it.dateTime!=null){
			val typeface = tideTimesView.context.resources.getFont(R.font.roboto_light)
			val textView = TextView(context)
			// The first row added gets tideTime1 and every later one tideTime2. The counter rises
			// only when a row is actually added.
			textView.id = if (count.element == 0) R.id.tideTime1 else R.id.tideTime2
			textView.setTextColor(context.getColor(R.color.cloud_gray_darkest))
			// Uses pixel units because getDimension already returns a pixel value for this screen.
			textView.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					tideTimesView.context.resources.getDimension(R.dimen.fourteenth_text)
			)
			textView.typeface = typeface
			val layoutParams = LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT
			)

			layoutParams.setMargins(
					0,
					tideTimesView.context.resources.getDimensionPixelSize(R.dimen.five),
					0,
					0
			)

			textView.layoutParams = layoutParams


			// With a height the row reads like "Next high tide (1.2m) at …"; without one, the
			// brackets are left out.
			if (it.height != null)
			{
				textView.text = String.format(
						"Next %s tide (%sm) at %s",
						it.event,
						it.height,
						it.getFormattedDateTime(tideTimesView.context)
				)
			}
			else
			{
				textView.text = String.format(
						"Next %s tide at %s",
						it.event,
						it.getFormattedDateTime(tideTimesView.context)
				)
			}

			tideTimesView.binding.nextTidesContainer.addView(textView)
			count.element++
		}
	}

	fun bindForecastDay(
			selectedForecastDay: ForecastDay,
			currentPosition: Int,
			controller: ForecastView,
			forecastTideTimesAdapter: ForecastTideTimesAdapter
	)
	{
		binding.header.title.text = context.getString(R.string.tide_times_with_key)

		binding.header.keyButton.setOnClickListener {
			onKeyClick(controller, it)
		}

		binding.header.keyButton.contentDescription = String.format("Key to %s", context.getString(R.string.tide_times_with_key))

		// The adapter gets the list even when it is null, before the card decides whether to show.
		forecastTideTimesAdapter.setTideTimes(selectedForecastDay.tideTimes)

		// A day with no tide list hides the whole card, and bindTideTimes is not called.
		selectedForecastDay.tideTimes?.let {
			visibility = View.VISIBLE
			bindTideTimes(it, currentPosition)
		} ?: run {
			visibility = View.GONE
		}


		// A null location hides the container.
		selectedForecastDay.tideTimesLocation?.let { location ->
			binding.tideLocationContainer.visibility = View.VISIBLE
			// The converted distance is rounded half-even to two places: 3.14159 gives "3.14" and
			// 2.125 gives "2.12".
			binding.tideLocationText.text = resources.getString(R.string.text_location_label, location.name, BigDecimal(TemperatureFormatter.convertDistance(location.distance)).setScale(2, RoundingMode.HALF_EVEN).toString())
		} ?: run {
			binding.tideLocationContainer.visibility = View.GONE
		}
	}

	private fun onKeyClick(controller: ForecastView, view: View?)
	{
		controller.showTideTimesKey()
	}

	/**
	 * True when the tide's parsed time is strictly earlier than dateTime. A null time gives false,
	 * and a malformed string makes the Joda parser throw.
	 */
	private fun isAfterDateTime(dateTime: DateTime,tideTime: TideTime): Boolean {
		if(tideTime.dateTime != null){
			val tideDateTime = ISODateTimeFormat.dateTimeParser().parseDateTime(tideTime.dateTime)
			return tideDateTime.isBefore(dateTime)
		} else{
			return false
		}
	}

	/**
	 * True when the tide's parsed time is strictly later than dateTime. A null time gives false.
	 */
	private fun isBeforeDateTime(dateTime: DateTime, tideTime: TideTime): Boolean {
		if(tideTime.dateTime != null){
			val tideDateTime = ISODateTimeFormat.dateTimeParser().parseDateTime(tideTime.dateTime)
			return tideDateTime.isAfter(dateTime)
		} else{
			return false
		}

	}

	/**
	 * Reports each paging-button press, telling backward from forward.
	 */
	private class PagingAnalyticsListener(private val analytics: AnalyticsTracker) : PagingButtons.PagingButtonsListener
	{
		override fun onScrollRequested(forward: Boolean)
		{
			// The tracker receives true for a backward press and false for a forward one.
			analytics.trackTideTimesPaging(!forward)
		}
	}

}
