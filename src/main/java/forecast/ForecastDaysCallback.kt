package forecast

import android.content.res.Resources
import android.graphics.drawable.Drawable
import utils.WarningIcons

/** Gives the days lists of the warnings tab and the forecast's days header their warning level icons. */
class ForecastDaysCallback(private val resources: Resources) {

    /**
     * The same icons and style as the daily cells' warning badges.
     */
    fun warningIcon(level: String?): Drawable? = WarningIcons.iconFor(resources, level, false)
}
