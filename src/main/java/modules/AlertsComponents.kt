package modules

import dagger.MembersInjector
import preferences.PreferencesManager
import uk.gov.selrara.weather.android.controllers.settings.notifications.alerts.PollenAlertsActivity
import uk.gov.selrara.weather.android.controllers.settings.notifications.alerts.PollenAlertsActivity_MembersInjector
import uk.gov.selrara.weather.android.controllers.settings.notifications.alerts.WarningAlertsActivity
import uk.gov.selrara.weather.android.controllers.settings.notifications.alerts.WarningAlertsActivity_MembersInjector
import uk.gov.selrara.weather.android.gdpr.CmpLaunchingActivity
import uk.gov.selrara.weather.android.notifications.NotificationsManager

/** The graph of one legacy pollen alerts page (AppComponent.plusPollenAlerts). */
class PollenAlertsComponent(
    private val module: PollenAlertsModule,
    private val preferencesManager: PreferencesManager,
    private val notificationsManager: NotificationsManager,
    private val cmpLaunchingInjector: MembersInjector<CmpLaunchingActivity>,
) {
    fun inject(activity: PollenAlertsActivity) {
        cmpLaunchingInjector.injectMembers(activity)
        PollenAlertsActivity_MembersInjector.injectPresenter(activity, module.providePresenter())
        PollenAlertsActivity_MembersInjector.injectAlertPreferences(activity, preferencesManager)
        PollenAlertsActivity_MembersInjector.injectAlertManager(activity, notificationsManager)
    }
}

/** The graph of one legacy warning alerts page (AppComponent.plusWarningAlerts). */
class WarningAlertsComponent(
    private val module: WarningAlertsModule,
    private val preferencesManager: PreferencesManager,
    private val notificationsManager: NotificationsManager,
    private val cmpLaunchingInjector: MembersInjector<CmpLaunchingActivity>,
) {
    fun inject(activity: WarningAlertsActivity) {
        cmpLaunchingInjector.injectMembers(activity)
        WarningAlertsActivity_MembersInjector.injectPresenter(activity, module.providePresenter())
        WarningAlertsActivity_MembersInjector.injectAlertPreferences(activity, preferencesManager)
        WarningAlertsActivity_MembersInjector.injectAlertManager(activity, notificationsManager)
    }
}
