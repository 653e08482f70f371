package utils

import android.content.Context
import android.view.accessibility.AccessibilityManager

/** Accessibility checks. */
object AccessibilityUtils {
    /** True when a screen reader such as TalkBack explores the screen by touch. */
    @JvmStatic
    fun isTouchExplorationEnabled(context: Context): Boolean =
        (context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager).isTouchExplorationEnabled
}
