/*
 * Extends the warnings error view with the map's loading image: showing progress makes that image
 * visible, and switching to any child hides it. The image is reached through the fragment's
 * companion accessor, since the field is private.
 */
package uk.gov.selrara.weather.android.tabnav.warningsmap

import status.WarningErrorView
import android.content.Context
import android.view.View
import android.widget.ViewFlipper
import uk.gov.selrara.weather.android.R

internal class WarningsStatusFlipper(
    private val fragment: WarningsMapFragment,
    context: Context,
    flipper: ViewFlipper?,
    listener: View.OnClickListener
) : WarningErrorView(context, flipper, listener, R.drawable.maps_error) {

    override fun showProgress() {
        super.showProgress()
        val view = WarningsMapFragment.getMapLoadingImage(fragment)
        view?.visibility = View.VISIBLE
    }

    override fun setDisplayedChild(index: Int) {
        super.setDisplayedChild(index)
        val view = WarningsMapFragment.getMapLoadingImage(fragment)
        view?.visibility = View.GONE
    }
}
