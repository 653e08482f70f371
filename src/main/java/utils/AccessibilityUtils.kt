package utils

import android.content.Context
import android.content.Intent
import android.view.accessibility.AccessibilityManager

/** Accessibility checks. */
object AccessibilityUtils {
    /** True when a screen reader such as TalkBack explores the screen by touch. */
    @JvmStatic
    fun isTouchExplorationEnabled(context: Context): Boolean =
        (context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager).isTouchExplorationEnabled

    /** True when some installed app can open the intent. */
    @JvmStatic
    fun canHandleIntent(context: Context, intent: Intent): Boolean = intent.resolveActivity(context.packageManager) != null
}
