/*
 * Actions that the settings page's rows and toolbar call into; SettingsScreen wires each row to
 * one of them.
 */
package settingscallbacks

import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar

/** What the rows of the settings page do (SettingsActivity). */
interface SettingsCallbacks {
    fun openNotifications()
    fun openCustomise()
    fun openAcknowledgements()
    fun openBilling()
    fun openTermsAndConditions()
    fun openPrivacyPolicy()
    fun showPrivacyBanner()
    /**
     * A null result means there is no action bar, and SettingsScreen then skips the up button and
     * title.
     */
    fun setupToolbar(toolbar: Toolbar): ActionBar?
    fun sendFeedbackEmail()
    fun callSupport()
}
