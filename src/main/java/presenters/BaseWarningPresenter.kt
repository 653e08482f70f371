/*
 * Fills a bound warning-details layout from one warning and the saved locations it covers, with
 * the chosen location in bold. Subclasses set details once their layout is bound, and until then
 * showLocation does nothing. The location rows are rebuilt on every call, and a tap on one hands
 * that location to the hosting activity's selectLocation.
 */
package presenters

import android.app.Activity
import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import uk.gov.selrara.weather.android.controllers.warnings.BaseWarningActivity
import uk.gov.selrara.weather.android.databinding.WarningDetailsBinding
import uk.gov.selrara.weather.android.model.MetLocation
import uk.gov.selrara.weather.android.model.warnings.WarningWithLocations
import uk.gov.selrara.weather.android.ui.warnings.WarningPresenter
import utils.WarningIcons

/**
 * Draws a warning into the details part of a warning screen: level, weather, its time line, what to
 * expect and the saved locations it covers; a tap on a location picks it on the screen.
 */
abstract class BaseWarningPresenter(protected val activity: Activity) : WarningPresenter {

    protected var details: WarningDetailsBinding? = null

    override fun showLocation(warningWithLocations: WarningWithLocations, location: MetLocation?) {
        val details = details ?: return
        val warning = warningWithLocations.warning
        val resources = activity.resources
        details.detailsLevelIcon.setImageDrawable(WarningIcons.iconFor(resources, warning.warningLevel, false))
        details.detailsTitle.text = WarningIcons.getWarningSummary(false, resources, warning, false)
        details.detailsTimeline.setTimeRange(warning.validFrom, warning.validTo)
        details.detailsHeadline.text = warning.warningHeadline
        details.detailsUpdate.text = warning.warningUpdateDescription.orNull()
        // With no update text the row is hidden rather than left blank.
        details.detailsUpdate.visibility = if (warning.warningUpdateDescription.isPresent) View.VISIBLE else View.GONE
        // Each expectation gets its own bulleted line, so ["a", "b"] becomes "• a" and "• b" on
        // two lines.
        details.detailsWhatToExpect.text = warning.whatToExpect.joinToString("\n") { "• $it" }
        details.detailsFurtherDetails.text = warning.warningFurtherDetails
        // Old rows are cleared so that repeated calls don't stack one list of locations on
        // another.
        details.detailsLocations.removeAllViews()
        for (saved in warningWithLocations.locations) {
            val row = TextView(activity)
            row.text = saved.formattedLocationName
            // Rows are matched by identity, so location must be the very object held in this list
            // for its row to be marked.
            row.isSelected = saved === location
            row.setTypeface(null, if (saved === location) Typeface.BOLD else Typeface.NORMAL)
            row.setPadding(0, WarningIcons.dpToPx(8, resources), 0, WarningIcons.dpToPx(8, resources))
            // The activity must be a BaseWarningActivity, or this cast fails when a row is tapped.
            row.setOnClickListener { (activity as BaseWarningActivity).selectLocation(saved) }
            details.detailsLocations.addView(row)
        }
        // The locations heading shows only when at least one row sits beneath it.
        details.detailsLocationsTitle.visibility = if (warningWithLocations.locations.isEmpty()) View.GONE else View.VISIBLE
    }
}
