/*
 * Turns a theme choice and an opacity percent into a widget's colours. create settles night from
 * the setting, or from the device's night mode for AUTO, and scales the opacity to an alpha; the
 * constructor then picks each colour from isNight.
 */
package uk.gov.selrara.weather.android.widgets

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import uk.gov.selrara.weather.android.controllers.widgets.ThemeMode

/** A widget's colours for its theme, and its background's alpha (0-255) for its opacity. */
class WidgetTheme(val isNight: Boolean, val backgroundAlpha: Int) {
    val textColor: Int = if (isNight) Color.WHITE else 0xFF212121.toInt()
    val secondaryTextColor: Int = if (isNight) 0xFFB0BEC5.toInt() else 0xFF616161.toInt()
    val highlightTextColor: Int = if (isNight) 0xFF90CAF9.toInt() else 0xFF1565C0.toInt()
    /**
     * Icons share the main text colour, so they switch with it.
     */
    val iconTint: Int = textColor
    val backgroundTint: Int = if (isNight) 0xFF212121.toInt() else Color.WHITE

    companion object {
        @JvmStatic
        fun create(context: Context, themeStyle: ThemeMode, themeOpacity: Int): WidgetTheme {
            val night = when (themeStyle) {
                ThemeMode.LIGHT -> false
                ThemeMode.DARK -> true
                ThemeMode.AUTO -> context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK ==
                    Configuration.UI_MODE_NIGHT_YES
            }
            // Opacity is clamped to 0-100 before scaling, so 150 gives 255, and 50 gives
            // 50*255/100 = 127 by integer division.
            return WidgetTheme(night, themeOpacity.coerceIn(0, 100) * 255 / 100)
        }
    }
}
