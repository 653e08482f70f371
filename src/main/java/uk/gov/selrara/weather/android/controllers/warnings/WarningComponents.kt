/*
 * Each component keeps what it injects from and copies it into a screen's fields when its inject
 * method is called: the modules supply presenters and dialog builders, and the app component
 * supplies the shared warning time steps and preferences.
 */
package uk.gov.selrara.weather.android.controllers.warnings

import uk.gov.selrara.weather.android.injection.AppComponent
import uk.gov.selrara.weather.android.injection.modules.SingleWarningDetailsModule
import uk.gov.selrara.weather.android.injection.modules.WarningCentreModule

/*
 * The warning screens' subcomponents: they set the screens' injected fields from the module and
 * the app's component. They live here because those fields are package-private.
 */

class WarningCentreComponent(private val module: WarningCentreModule) {
    fun inject(activity: WarningCentreActivity) {
        activity.presenter = module.presenter
        activity.dialogBuilderProvider = module.dialogBuilder
    }
}

class SingleWarningDetailsComponent(private val app: AppComponent, private val module: SingleWarningDetailsModule) {
    fun inject(activity: SingleWarningDetailsActivity) {
        activity.presenter = module.presenter
        activity.warningRepository = app.warningTimeSteps
    }
}

/**
 * Built from the app component alone; both cancelled screens get the same consent members and
 * repositories.
 */
class WarningCancelledComponent(private val app: AppComponent) {
    fun injectCancelled(activity: WarningCancelledActivity) {
        // Consent members are set before the repositories, as in the expired screen below.
        app.injectConsent(activity)
        activity.warningRepository = app.warningTimeSteps
        activity.settingsRepository = app.preferencesManager
    }

    fun injectCancelledExpired(activity: WarningCancelledExpiredActivity) {
        app.injectConsent(activity)
        activity.warningRepository = app.warningTimeSteps
        activity.settingsRepository = app.preferencesManager
    }
}
