/*
 * Wires the customise settings page by hand. The module builds the page's screen binding on its
 * callbacks. The component then sets the fields of the page's CmpLaunchingActivity base, and after
 * them the page's own settings store and binding.
 */
package uk.gov.selrara.weather.android.injection.modules

import customisecallbacks.CustomiseCallbacks
import customisescreen.CustomiseScreen
import dagger.MembersInjector
import preferences.PreferencesManager
import uk.gov.selrara.weather.android.controllers.settings.customise.SettingsCustomiseActivity
import uk.gov.selrara.weather.android.controllers.settings.customise.SettingsCustomiseActivity_MembersInjector
import uk.gov.selrara.weather.android.gdpr.CmpLaunchingActivity

/** What the customise page gets for itself; the page is also the callbacks of its choices. */
class SettingsCustomiseModule(private val callbacks: CustomiseCallbacks) {

    /**
     * Each call makes a new screen bound to the callbacks given to the module.
     */
    fun provideCustomiseScreen() = CustomiseScreen(callbacks)
}

/** The graph of one customise page (AppComponent.settingsCustomiseComponent(SettingsCustomiseModule)). */
class SettingsCustomiseComponent(
    private val module: SettingsCustomiseModule,
    private val preferencesManager: PreferencesManager,
    private val cmpLaunchingInjector: MembersInjector<CmpLaunchingActivity>,
) {
    fun inject(activity: SettingsCustomiseActivity) {
        // Base-class fields go first, so the page's own setters run after them.
        cmpLaunchingInjector.injectMembers(activity)
        SettingsCustomiseActivity_MembersInjector.injectSettingsRepository(activity, preferencesManager)
        SettingsCustomiseActivity_MembersInjector.injectBinding(activity, module.provideCustomiseScreen())
    }
}
