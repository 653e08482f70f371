package uk.gov.selrara.weather.android.controllers.notifications.warnings

import uk.gov.selrara.weather.android.injection.AppComponent
import uk.gov.selrara.weather.android.injection.modules.NotificationWarningModule

/** The push loader screen's subcomponent (here, as the screen's injected fields are package-private). */
class NotificationWarningComponent(private val app: AppComponent, private val module: NotificationWarningModule) {
    fun inject(activity: NotificationWarningLoaderActivity) {
        activity.warningService = app.warningsService
        // The app's shared WarningTimeSteps, so this screen reads the same warnings as the warning
        // detail screens.
        activity.warningRepository = app.warningTimeSteps
        // The screen gets a provider of builders rather than one builder.
        activity.dialogBuilderProvider = module.dialogBuilder
    }
}
