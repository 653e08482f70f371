package utils

import android.content.Context
import android.content.Intent
import android.view.accessibility.AccessibilityManager
import io.reactivex.disposables.CompositeDisposable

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

    /** Ends the subscriptions for good; the container takes no more. */
    @JvmStatic
    fun dispose(disposables: CompositeDisposable?) {
        disposables?.dispose()
    }
}
