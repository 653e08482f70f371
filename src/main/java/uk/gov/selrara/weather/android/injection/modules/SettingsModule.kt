/*
 * Wires the settings page by hand. The module builds the screen binding, the consent state and a
 * source of dialog builders, all on the page's activity. The component sets them on the page after
 * the fields of its CmpLaunchingActivity base. The same preferences store goes to the page as its
 * settings repository and into the screen binding.
 */
package uk.gov.selrara.weather.android.injection.modules

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import consent.ConsentState
import dagger.MembersInjector
import javax.inject.Provider
import preferences.PreferencesManager
import settingscallbacks.SettingsCallbacks
import settingsscreen.SettingsScreen
import uk.gov.selrara.weather.android.controllers.settings.SettingsActivity
import uk.gov.selrara.weather.android.controllers.settings.SettingsActivity_MembersInjector
import uk.gov.selrara.weather.android.gdpr.CmpLaunchingActivity

/** What the settings page gets for itself; the page is also the callbacks of its rows. */
class SettingsModule(private val activity: Activity, private val callbacks: SettingsCallbacks) {

    fun provideSettingsScreen(preferencesManager: PreferencesManager) = SettingsScreen(activity, callbacks, preferencesManager)

    fun provideConsentState() = ConsentState(activity)

    /**
     * A Provider, so each get() makes a fresh AlertDialog.Builder on the activity instead of the
     * page sharing one builder.
     */
    fun provideDialogBuilder() = Provider { AlertDialog.Builder(activity) }
}

/** The graph of one settings page (AppComponent.settingsComponent(SettingsModule)). */
class SettingsComponent(
    private val module: SettingsModule,
    private val preferencesManager: PreferencesManager,
    private val cmpLaunchingInjector: MembersInjector<CmpLaunchingActivity>,
) {
    fun inject(activity: SettingsActivity) {
        // Runs first so the base-class fields are set before the page's own.
        cmpLaunchingInjector.injectMembers(activity)
        SettingsActivity_MembersInjector.injectSettingsRepository(activity, preferencesManager)
        SettingsActivity_MembersInjector.injectDialogProvider(activity, module.provideDialogBuilder())
        SettingsActivity_MembersInjector.injectBinding(activity, module.provideSettingsScreen(preferencesManager))
        SettingsActivity_MembersInjector.injectCmpState(activity, module.provideConsentState())
    }
}
