/*
 * Converts dp and sp to pixels with the context's display metrics; sp also follows the user's font
 * size setting.
 */
package utils

import android.content.Context
import android.util.TypedValue

/** Unit conversions for views. */
object ViewUtils {
    @JvmStatic
    fun dpToPx(dp: Float, context: Context): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    @JvmStatic
    fun spToPx(sp: Float, context: Context): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics)
}
