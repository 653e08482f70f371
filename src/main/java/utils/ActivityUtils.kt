package utils

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

/** Chores of a screen's life. */
object ActivityUtils {

    /** A screen leaving the foreground takes its soft keyboard with it. */
    @JvmStatic
    fun onActivityPaused(activity: Activity) {
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        val focus = activity.currentFocus ?: return
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(focus.windowToken, 0)
    }
}
