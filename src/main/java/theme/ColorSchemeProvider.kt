package theme

import android.content.Context

/** Whether the app is drawn light or dark; the forecast header's day tabs are handed one. */
class ColorSchemeProvider(private val context: Context)
