package utils

import android.content.res.Resources
import android.graphics.drawable.Drawable
import androidx.core.content.res.ResourcesCompat
import uk.gov.selrara.weather.android.R

object WarningIcons {

    /** The weather types of a warning as one line, such as "Rain, Wind". */
    @JvmStatic
    fun joinTypes(types: List<String>?): String = types.orEmpty().joinToString(", ")

    /** The badge of a warning level (YELLOW, AMBER or RED); [small] for a day tab's badge. */
    @JvmStatic
    fun getWarningLevelIconDrawable(resources: Resources, level: String?, small: Boolean): Drawable =
        ResourcesCompat.getDrawable(resources, when (level?.uppercase()) {
            "RED" -> R.drawable.ic_warning_red
            "AMBER" -> R.drawable.ic_warning_amber
            else -> R.drawable.ic_warning_yellow
        }, null)!!

    /** The badge of a warning level, for the app's light or dark [scheme]. */
    @JvmStatic
    fun getWarningIcon(resources: Resources, level: String?, scheme: theme.ColorSchemeProvider.ColorScheme, small: Boolean): Drawable =
        getWarningLevelIconDrawable(resources, level, small)
}
