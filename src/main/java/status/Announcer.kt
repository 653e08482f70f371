/*
 * Speaks text to screen reader users by sending an announcement event through the system
 * accessibility service, reached through the application context.
 */
package status

import android.content.Context
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import uk.gov.selrara.weather.android.SelraRaApplication

/** Spoken announcements for screen reader users. */
object Announcer {

    @JvmStatic
    fun announce(text: String) {
        val manager = SelraRaApplication.getAppContext().getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        // sendAccessibilityEvent throws when accessibility is off, so this early return must come
        // before the event is sent.
        if (!manager.isEnabled) return
        val event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT)
        event.text.add(text)
        manager.sendAccessibilityEvent(event)
    }
}
