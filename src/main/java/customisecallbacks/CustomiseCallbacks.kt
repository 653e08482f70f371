/*
 * Lets CustomiseScreen hand the page's toolbar and each user choice back to the activity that owns
 * it.
 */
package customisecallbacks

import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar

/** What the customise page's choices do (SettingsCustomiseActivity). */
interface CustomiseCallbacks {
    fun onOptionSelected(option: Int)
    fun setupToolbar(toolbar: Toolbar): ActionBar?
    fun onHighlightToggled(enabled: Boolean)
    fun onAccessibleRainfallToggled(enabled: Boolean)
}
