package uk.gov.selrara.weather.android.injection

import uk.gov.selrara.weather.android.injection.modules.WidgetModule
import widgetupdate.WidgetUpdater

/** The widget set-up screens' objects: their module's, and the shared ones of the app. */
class WidgetComponent(private val app: AppComponent, private val module: WidgetModule) {

    /**
     * Two screens share the simple name WidgetConfigActivity, so each overload names its class in
     * full.
     */
    fun inject(activity: uk.gov.selrara.weather.android.widgets.controllers.WidgetConfigActivity) {
        activity.permissions = module.permissionHelper()
        // This is the single WidgetUpdater instance, not a new one per screen.
        activity.widgetUpdater = WidgetUpdater
    }

    fun inject(activity: uk.gov.selrara.weather.android.controllers.widgets.WidgetConfigActivity) {
        activity.permissionHelper = module.permissionHelper()
        activity.widgetPreferences = app.widgetPreferences
    }
}
