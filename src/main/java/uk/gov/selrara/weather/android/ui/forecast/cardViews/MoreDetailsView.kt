/*
 * Card that holds a horizontal list of forecast detail time steps under three filter tabs.
 * setupList must run before setupFilterClicks, because it fills the lateinit tab array and
 * attaches the layout manager, adapter, snap helper and scroll indicator. bindDetails gives the
 * selected day's time steps to the adapter and wires the header key button to the controller. The
 * selected tab index lives in this view, and each tap moves the selection and tells the adapter
 * which filter to apply.
 */
package uk.gov.selrara.weather.android.ui.forecast.cardViews

import controller.ForecastView
import adapter.ForecastDetailsAdapter
import uk.gov.selrara.weather.android.databinding.MoreDetailsBinding
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.model.day.ForecastDay

class MoreDetailsView(context: Context, attrs: AttributeSet?) : CardView(context, attrs) {

    /**
     * This is lateinit, so reading it before setupList throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mForecastDetailsFilterViews: Array<View>
    /**
     * Index into the tab array, in the range 0..2. It starts at 0, so the first tab is selected by
     * default.
     */
    private var selectedFilterIndex = 0
    val binding = MoreDetailsBinding.inflate(LayoutInflater.from(context))

    init {
        addView(binding.root)
    }

    /**
     * Returns whatever layout manager the list currently has. After setupList this is the
     * horizontal LinearLayoutManager.
     */
    val recyclerViewLayoutManager: RecyclerView.LayoutManager?
        get() = binding.detailsList.layoutManager

    fun setupList(
        forecastDetailsAdapter: ForecastDetailsAdapter
    ) {
        mForecastDetailsFilterViews = arrayOf<View>(binding.filterTab1, binding.filterTab2, binding.filterTab3)
        binding.detailsList.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        binding.detailsList.adapter = forecastDetailsAdapter

        // Snap list items to the start edge
        val snapHelper = GravitySnapHelper(Gravity.START)
        // The snap helper aligns the first visible item with the start edge whenever a scroll
        // settles.
        snapHelper.attachToRecyclerView(binding.detailsList)
        // The indicator is given the list after the adapter is set, so it can track scrolling over
        // the real items.
        binding.listIndicator.recyclerView = binding.detailsList
    }

    fun bindDetails(
        selectedForecastDay: ForecastDay, forecastDetailsAdapter: ForecastDetailsAdapter, mController: ForecastView
    ) {
        forecastDetailsAdapter.setTimeSteps(selectedForecastDay.timeSteps)

        binding.header.title.text = context.getString(R.string.forecast_details_title)
        binding.header.keyButton.contentDescription =
            String.format("Key to %s", context.getString(R.string.forecast_details_title))
        binding.header.keyButton.setOnClickListener { view -> mController.showMoreDetails() }
    }

    fun setupFilterClicks(mForecastDetailsAdapter: ForecastDetailsAdapter) {
        // The current tab is marked before the listeners are wired, so the stored selection shows
        // even before any tap.
        mForecastDetailsFilterViews[selectedFilterIndex].isSelected = true
        for (i in mForecastDetailsFilterViews.indices) {
            // Each listener captures its own i, so tab 2 always selects filter 2.
            mForecastDetailsFilterViews[i].setOnClickListener { view -> selectFilter(i, mForecastDetailsAdapter) }
        }
    }

    private fun selectFilter(index: Int, forecastDetailsAdapter: ForecastDetailsAdapter) {
        // The old tab is cleared before the index changes, which leaves exactly one tab selected.
        // With tab 0 selected, a tap on tab 2 deselects 0, stores 2, selects 2 and calls
        // setFilter(2).
        mForecastDetailsFilterViews[selectedFilterIndex].isSelected = false
        selectedFilterIndex = index
        mForecastDetailsFilterViews[selectedFilterIndex].isSelected = true
        forecastDetailsAdapter.setFilter(index)
    }

}
