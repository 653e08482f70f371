/*
 * A forecast card that shows a day's UV readings in a horizontally scrolling list, with a header
 * and a key button. setupRecyclerView gives the list its layout, its adapter, start-edge snapping
 * and paging buttons. bindForecastDay passes the day's time steps to the adapter and sets up the
 * header and key button, which opens the UV key through the controller.
 */
package uk.gov.selrara.weather.android.ui.forecast.cardViews

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import controller.ForecastView
import adapters.ForecastUvAdapter
import uk.gov.selrara.weather.android.databinding.UvBinding
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.model.day.ForecastDay

class UvView@JvmOverloads constructor(context: Context, attr: AttributeSet?) : CardView(context, attr)
{

	val binding = UvBinding.inflate(LayoutInflater.from(context))
	init
	{
		addView(binding.root)
	}

	fun getRecyclerViewLayoutManager(): RecyclerView.LayoutManager?
	{
		return binding.uvRecycler.layoutManager
	}

	/**
	 * A null adapter leaves the list empty.
	 */
	fun setupRecyclerView(adapter: ForecastUvAdapter?)
	{
		binding.uvRecycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
		binding.uvRecycler.adapter = adapter
		// A SnapHelper will not attach to a recycler that already has a fling listener, so calling
		// this setup a second time on the same view would throw.
		GravitySnapHelper(Gravity.START).attachToRecyclerView(binding.uvRecycler)
		binding.pagingButtons.recyclerView = binding.uvRecycler
	}

	fun bindForecastDay(
			selectedForecastDay: ForecastDay,
			mForecastUvAdapter: ForecastUvAdapter,
			mController: ForecastView
	)
	{
		// The adapter receives the time steps before the header text is set, on every bind.
		mForecastUvAdapter.setTimeSteps(selectedForecastDay.timeSteps)
		binding.header.title.text = context.getString(R.string.uv_index_explain_header)

		binding.header.keyButton.contentDescription = String.format("Key to %s", context.getString(R.string.uv_index_explain_header))

		binding.header.keyButton.setOnClickListener {
			onKeyClick(mController, it)
		}
	}

	private fun onKeyClick(controller: ForecastView, view: View?)
	{
		controller.showUvKey()
	}

}
