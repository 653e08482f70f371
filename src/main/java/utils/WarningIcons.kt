package utils

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import java.util.Locale
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.model.warnings.Warning
import uk.gov.selrara.weather.android.model.warnings.WarningComparator

object WarningIcons {

    /** The weather types of a warning as one line, such as "Rain, Wind". */
    @JvmStatic
    fun joinTypes(types: List<String>?): String = types.orEmpty().joinToString(", ")

    /** The weather types as words in a sentence, such as "rain and wind". */
    @JvmStatic
    fun formatWeatherTypes(types: List<String>?): String {
        val words = types.orEmpty().map { it.lowercase(Locale.UK) }
        // One type is returned alone and none gives an empty string. Three give "rain, wind and
        // snow", with no comma before "and".
        return if (words.size < 2) words.joinToString() else words.dropLast(1).joinToString(", ") + " and " + words.last()
    }

    /**
     * One line telling of a warning, such as "Amber warning of wind"; [multiple] adds that more
     * warnings are in force, [notAffected] that the place is outside the warning area.
     */
    @JvmStatic
    fun getWarningSummary(multiple: Boolean, resources: Resources, warning: Warning, notAffected: Boolean): CharSequence {
        // The level is normalised, so RED and red both show as Red.
        val level = StringUtils.capitalise(warning.warningLevel)
        val types = formatWeatherTypes(warning.weather)
        // notAffected wins over multiple: a place outside the area gets the nearby text even when
        // several warnings are in force.
        return when {
            notAffected -> resources.getString(R.string.warning_summary_nearby, level, types)
            multiple -> resources.getString(R.string.warning_summary_multiple, level, types)
            else -> resources.getString(R.string.warning_summary, level, types)
        }
    }

    /** The most severe warning (then the earliest), or null for none. */
    @JvmStatic
    fun highestWarning(warnings: List<Warning>): Warning? = warnings.minWithOrNull(WarningComparator.warningComparator())

    /**
     * A round badge in the colour of the level (YELLOW, AMBER or RED): filled, or only ringed for
     * [outlined]; null for another level.
     */
    @JvmStatic
    fun iconFor(resources: Resources, level: String?, outlined: Boolean): Drawable? {
        // The level is compared in upper case, so amber and Amber both match; null gives no badge.
        val colour = when (level?.uppercase(Locale.UK)) {
            "YELLOW" -> R.color.warning_yellow
            "AMBER" -> R.color.warning_amber
            "RED" -> R.color.warning_red
            else -> return null
        }
        // 20dp truncated to whole pixels: at density 2.625 that is 52.5, so 52 px.
        val size = dpToPx(20, resources)
        return GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setSize(size, size)
            // An outlined badge keeps its ring in the level colour around a see-through middle.
            setColor(if (outlined) Color.TRANSPARENT else resources.getColor(colour, null))
            // Both forms get the 3dp ring, so filled and outlined badges have the same outer edge.
            setStroke(dpToPx(3, resources), resources.getColor(colour, null))
        }
    }

    /**
     * Truncates instead of rounding: 1.5 px becomes 1.
     */
    @JvmStatic
    fun dpToPx(dp: Int, resources: Resources): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics).toInt()

    /**
     * A snapshot card's warning banner (a TextView): the summary of [warning], which covers the
     * card's place, and its level's badge, only ringed for a warning [upcoming].
     */
    @JvmStatic
    fun applyBanner(warning: Warning, count: Int, banner: View, resources: Resources, upcoming: Boolean, context: Context) {
        (banner as TextView).text = getWarningSummary(count > 1, resources, warning, false)
        // For a level with no badge, iconFor gives null, which leaves the banner without a start
        // drawable.
        banner.setCompoundDrawablesWithIntrinsicBounds(iconFor(resources, warning.warningLevel, upcoming), null, null, null)
    }
}
