/*
 * Drives the one-warning screen from its binding: it hides the loading view, then shows either the
 * warning's details or the no-warnings view. attachBinding must come first, because before it
 * every call does nothing.
 */
package presenters

import android.app.Activity
import android.view.View
import uk.gov.selrara.weather.android.databinding.SingleWarningDetailsBinding
import uk.gov.selrara.weather.android.model.warnings.WarningWithLocations

/** The one-warning screen: loading, the warning, or that there is no such warning. */
class SingleWarningPresenter(activity: Activity) : BaseWarningPresenter(activity) {

    private var binding: SingleWarningDetailsBinding? = null

    fun attachBinding(binding: SingleWarningDetailsBinding) {
        this.binding = binding
        details = binding.details
    }

    fun hideLoading() {
        binding?.loading?.visibility = View.GONE
    }

    override fun showNoWarnings() {
        binding?.content?.visibility = View.GONE
        binding?.noWarnings?.visibility = View.VISIBLE
    }

    fun showWarningDetails(warningWithLocations: WarningWithLocations) {
        hideLoading()
        binding?.content?.visibility = View.VISIBLE
        // The first saved location is passed as the chosen one, so its row is bold; with no
        // locations, no row is bold.
        showLocation(warningWithLocations, warningWithLocations.locations.firstOrNull())
    }
}
