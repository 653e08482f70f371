/*
 * Inflates the notifications page and wires its rows to the activity; inflate must run before
 * either bind method, since it sets the binding they read. Each bind call sets one alert row and
 * then works out the no-alerts message from both rows.
 */
package uk.gov.selrara.weather.android.controllers.settings.notifications

import android.view.LayoutInflater
import android.view.View
import uk.gov.selrara.weather.android.databinding.SettingsNotificationsBinding

/**
 * The notifications page: rows for warning and pollen alerts, usable only while some saved
 * location has them, and a row to add a location.
 */
class SettingsNotificationsView(private val activity: SettingsNotificationsActivity) {

    private lateinit var binding: SettingsNotificationsBinding

    fun inflate(inflater: LayoutInflater): View {
        binding = SettingsNotificationsBinding.inflate(inflater)
        // setupToolbar may return null, and then no up arrow is shown.
        activity.setupToolbar(binding.toolbar)?.setDisplayHomeAsUpEnabled(true)
        binding.addLocationRow.setOnClickListener { activity.openSearch() }
        bindWarningAlerts(false)
        bindPollenAlerts(false)
        return binding.root
    }

    fun bindWarningAlerts(enabled: Boolean) {
        bindRow(binding.warningAlertsRow, enabled) { activity.openWarningAlerts() }
    }

    fun bindPollenAlerts(enabled: Boolean) {
        bindRow(binding.pollenAlertsRow, enabled) { activity.openPollenAlerts() }
    }

    private fun bindRow(row: View, enabled: Boolean, open: () -> Unit) {
        row.isEnabled = enabled
        row.alpha = if (enabled) 1f else 0.4f
        row.setOnClickListener(if (enabled) View.OnClickListener { open() } else null)
        // This is read after the current row is set, so the message hides when either row is on:
        // warnings on with pollen off hides it, and both off shows it.
        binding.noAlertsMessage.visibility =
            if (binding.warningAlertsRow.isEnabled || binding.pollenAlertsRow.isEnabled) View.GONE else View.VISIBLE
    }
}
