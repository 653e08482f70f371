package uk.gov.selrara.weather.android.controllers.settings.notifications

import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar

/** What the rows of the notifications page do (SettingsNotificationsActivity). */
interface SettingsNotificationsListener {
    /**
     * Nullable: the view skips the up button when no action bar comes back.
     */
    fun setupToolbar(toolbar: Toolbar): ActionBar?
    fun openWarningAlerts()
    fun openPollenAlerts()
    fun openSearch()
}
