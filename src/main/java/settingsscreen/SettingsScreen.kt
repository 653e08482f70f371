/*
 * Builds the settings page from its binding and wires each row's tap, most of them through
 * SettingsCallbacks and the accessibility and debug pages directly. inflate must be called before
 * onConsentChanged or refresh, because both use the binding it creates. inflate sets the privacy
 * summary itself but leaves the remove-ads row at its layout default until refresh runs.
 */
package settingsscreen

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import preferences.PreferencesManager
import settingscallbacks.SettingsCallbacks
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.controllers.settings.AccessibilityStatementsActivity
import uk.gov.selrara.weather.android.controllers.settings.DebugActivity
import uk.gov.selrara.weather.android.databinding.ActivitySettingsBinding
import uk.gov.selrara.weather.android.gdpr.isPerformanceConsentGiven

/** The rows of the settings page; each hands its tap to the callbacks or opens its page. */
class SettingsScreen(
    private val activity: Activity,
    private val callbacks: SettingsCallbacks,
    private val preferences: PreferencesManager,
) {
    private lateinit var binding: ActivitySettingsBinding

    fun inflate(inflater: LayoutInflater): View {
        binding = ActivitySettingsBinding.inflate(inflater)
        // Only a non-null action bar gets the up arrow and the settings title.
        callbacks.setupToolbar(binding.toolbar)?.run {
            setDisplayHomeAsUpEnabled(true)
            setTitle(R.string.settings_title)
        }
        binding.settingsNotifications.setOnClickListener { callbacks.openNotifications() }
        binding.settingsCustomise.setOnClickListener { callbacks.openCustomise() }
        binding.settingsRemoveAds.setOnClickListener { callbacks.openBilling() }
        binding.settingsPrivacyChoices.setOnClickListener { callbacks.showPrivacyBanner() }
        binding.settingsPrivacyPolicy.setOnClickListener { callbacks.openPrivacyPolicy() }
        binding.settingsTerms.setOnClickListener { callbacks.openTermsAndConditions() }
        binding.settingsAccessibility.setOnClickListener { AccessibilityStatementsActivity.launch(activity) }
        binding.settingsAcknowledgements.setOnClickListener { callbacks.openAcknowledgements() }
        binding.settingsFeedback.setOnClickListener { callbacks.sendFeedbackEmail() }
        binding.settingsCallSupport.setOnClickListener { callbacks.callSupport() }
        // The app's versionName from the package manager fills the version row's text.
        val version = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
        binding.settingsVersion.text = activity.getString(R.string.settings_version, version)
        // The debug page is a hidden entry: a long press on the version.
        binding.settingsVersion.setOnLongClickListener {
            DebugActivity.start(activity)
            // Returning true consumes the long press, so it is not also handled as a click.
            true
        }
        // The privacy summary is filled in here, so the row is correct from first display.
        onConsentChanged()
        return binding.root
    }

    /** The privacy row tells whether analytics are allowed now. */
    fun onConsentChanged() {
        binding.settingsPrivacySummary.setText(
            if (isPerformanceConsentGiven(activity)) R.string.settings_privacy_analytics_on else R.string.settings_privacy_analytics_off
        )
    }

    /** The remove-ads row is shown until the app is ad-free. */
    fun refresh() {
        // Ad-free status is read again on each call, so calling refresh after it changes shows or
        // hides the row to match.
        binding.settingsRemoveAds.visibility = if (preferences.isAdFree()) View.GONE else View.VISIBLE
    }

    fun showEmailUnavailable() = Toast.makeText(activity, R.string.settings_email_unavailable, Toast.LENGTH_LONG).show()

    fun showDialerUnavailable() = Toast.makeText(activity, R.string.settings_dialer_unavailable, Toast.LENGTH_LONG).show()
}
