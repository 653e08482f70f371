package util

import android.content.Context
import uk.gov.selrara.weather.android.R

/** Whether a loaded ad gets its close button and its info box (resource switches). */
object AdControls {

    /**
     * These come from bool resources, so resource qualifiers or build variants can set them
     * differently.
     */
    @JvmStatic
    fun isCloseEnabled(context: Context): Boolean = context.resources.getBoolean(R.bool.ad_close_enabled)

    @JvmStatic
    fun isInfoEnabled(context: Context): Boolean = context.resources.getBoolean(R.bool.ad_info_enabled)
}
