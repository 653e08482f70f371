/*
 * Displays the warnings section as one of three parts: an error flipper, a secondary view, or a
 * RecyclerView of warning days. Each state method shows one part and hides the other two.
 * initErrorView must run before showError, clearError or a retry, because they all use the
 * lateinit error view it creates. showWarnings shows the list and lets the ConnectionErrorView
 * banner set its own visibility from the warnings. It then moves the list down while the banner is
 * visible and passes the locations to the day adapter.
 */
package uk.gov.selrara.weather.android.tabnav.warningsmap

import status.WarningErrorView
import uk.gov.selrara.weather.android.databinding.WarningListBinding
import util.ConnectivityUtils
import utils.WarningIcons

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager

import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.model.warnings.Warnings

class WarningListView(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {

    val binding = WarningListBinding.inflate(
        LayoutInflater.from(context),
        this,
        true
    )

    /**
     * Set only in initErrorView, so using it before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var listWarningError: WarningErrorView

    init {
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        binding.warningsRecycler.layoutManager = layoutManager
        binding.optionsView.setListeners(null, null)
    }

    companion object {
        /**
         * Switches the flipper back to child 0, the same child initErrorView starts on, and then
         * calls fetchWarnings to request the data again.
         */
        private fun onRetryClick(warningListView: WarningListView, fetchWarnings: () -> Unit, view: View) {
            warningListView.listWarningError.setDisplayedChild(0)
            fetchWarnings()
        }
    }

    fun clearError() {
        listWarningError.clear()
    }

    private fun getDayAdapter(warnings: Warnings): WarningDayAdapter {
        // An adapter is created for each new set of warnings; later calls with the same warnings
        // reuse it and only update its locations.
        if ((binding.warningsRecycler.adapter as WarningDayAdapter?)?.warnings != warnings) {
            binding.warningsRecycler.adapter = WarningDayAdapter(context, warnings, emptyList())
        }

        // Cannot be null here. With no adapter set, the null-safe comparison above yields null,
        // which is never equal to warnings, so a new adapter was installed.
        return binding.warningsRecycler.adapter as WarningDayAdapter
    }

    fun initErrorView(fetchWarnings: () -> Unit) {
        listWarningError = WarningErrorView(
            context,
            binding.errorFlipper,
            { view: View -> onRetryClick(this, fetchWarnings, view) },
            R.drawable.widget_error_card_background
        )

        listWarningError.setDisplayedChild(0)
    }

    fun showError() {
        // Child 2 is chosen when ConnectivityUtils reports a connection and child 1 otherwise. The
        // flipper then becomes the only visible section.
        listWarningError.setDisplayedChild(
            if (ConnectivityUtils.isConnected()) 2
            else 1
        )

        setSectionVisibility(flipperVisibility = View.VISIBLE)
    }

    fun showAll() {
        // Shows only the secondary view, because the default GONE arguments hide the flipper and
        // the list.
        setSectionVisibility(secondaryVisibility = View.VISIBLE)
    }

    fun showWarnings(warnings: Warnings, locations: List<*>) {
        setSectionVisibility(listVisibility = View.VISIBLE)

        // The banner appears only when warnings.isFromHttpCache is true. This call must come
        // before the margin step, which reads the banner's resulting visibility.
        binding.connectionError.showError(
            warnings.isFromHttpCache,
            warnings.apiResponseTime
        )

        // Leave room above the list for the connection banner while it is shown
        val marginDp = if (binding.connectionError.visibility == View.VISIBLE) 54 else 0
        val layoutParams = binding.warningsRecycler.layoutParams as ViewGroup.MarginLayoutParams

        layoutParams.topMargin = WarningIcons.dpToPx(marginDp, resources)

        getDayAdapter(warnings).setLocations(locations)
    }

    /**
     * Every section defaults to GONE, so each caller names only the section to show and the other
     * two are hidden in the same call.
     */
    private fun setSectionVisibility(
        flipperVisibility: Int = View.GONE,
        secondaryVisibility: Int = View.GONE,
        listVisibility: Int = View.GONE
    ) {

        binding.errorFlipper.visibility = flipperVisibility
        binding.secondaryView.visibility = secondaryVisibility
        binding.warningsRecycler.visibility = listVisibility
    }
}
