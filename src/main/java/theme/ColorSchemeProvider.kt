package theme

import android.content.Context
import android.content.res.Configuration

/** Whether the app is drawn light or dark, from the system's night mode. */
class ColorSchemeProvider(private val context: Context) {
    enum class ColorScheme { LIGHT, DARK }

    fun getColorScheme(): ColorScheme =
        if (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES) ColorScheme.DARK
        else ColorScheme.LIGHT
}
