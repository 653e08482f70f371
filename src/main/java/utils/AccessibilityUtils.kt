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

    /** True when an accessibility service such as a screen reader is on. */
    @JvmStatic
    fun isEnabled(context: Context): Boolean =
        (context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager).isEnabled

    /** False when the user has turned animations off (animator duration scale 0). */
    @JvmStatic
    fun isAnimationEnabled(context: Context): Boolean =
        android.provider.Settings.Global.getFloat(context.contentResolver, android.provider.Settings.Global.ANIMATOR_DURATION_SCALE, 1f) != 0f

    /** Disposes of [disposable]'s subscriptions, if any. */
    @JvmStatic
    fun dispose(disposable: io.reactivex.disposables.Disposable?) {
        // Null means nothing was subscribed. Disposing an already disposed Disposable does
        // nothing.
        disposable?.dispose()
    }
}
