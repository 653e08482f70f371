/*
 * A forecast card for wind, with a horizontally scrolling list of wind items, a header and a key
 * button. setupRecyclerView attaches the snap scroll listener, the item decorator, the adapter and
 * the paging buttons. attachTimeline links an outside timeline list to this card's list. bindKey
 * builds the header from the user's wind speed unit, and the key button opens the wind key through
 * the controller.
 */
package uk.gov.selrara.weather.android.ui.forecast.cardViews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import recycler.ForecastSnapHelper
import recycler.TimelineAttacher
import recycler.WindItemDecorator
import controller.ForecastView
import adapters.ForecastWindAdapter
import uk.gov.selrara.weather.android.databinding.WindBinding
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.SelraRaApplication

class WindView@JvmOverloads constructor(context: Context, attr: AttributeSet?) : CardView(context, attr){
	val binding = WindBinding.inflate(LayoutInflater.from(context))
	init{
		addView(binding.root)
	}

	fun getRecyclerViewLayoutManager(): RecyclerView.LayoutManager? {
		return binding.windRecycler.layoutManager
	}

	fun setupRecyclerView(
			forecastWindAdapter: ForecastWindAdapter,
			forecastSnapHelper: ForecastSnapHelper,
			mWindItemDecorator: WindItemDecorator
	) {
		binding.windRecycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
		binding.windRecycler.addOnScrollListener(forecastSnapHelper)
		// Decorations add up, so repeated setup calls would draw each one more than once.
		binding.windRecycler.addItemDecoration(mWindItemDecorator)
		binding.windRecycler.adapter = forecastWindAdapter
		binding.pagingButtons.recyclerView = binding.windRecycler
	}

	fun attachTimeline(timeline: RecyclerView)
	{
		// The attacher is built with both recyclers, and this view keeps no reference to it.
		TimelineAttacher(
				timeline,
				binding.windRecycler
		)

	}

	fun bindKey(mController: ForecastView){
		// The unit is read from preferences on each call, so a changed unit shows only after
		// bindKey runs again.
		val title = context.getString(R.string.wind_explain_header, SelraRaApplication.appComponent.preferencesManager.windSpeedUnit())
		binding.header.title.text = title

		binding.header.keyButton.contentDescription = String.format("Key to %s", title)

		binding.header.keyButton.setOnClickListener(View.OnClickListener {
			onKeyClick(mController, it)
		})
	}

	private fun onKeyClick(controller: ForecastView, view: View?)
	{
		controller.showWindKey()
	}

}
