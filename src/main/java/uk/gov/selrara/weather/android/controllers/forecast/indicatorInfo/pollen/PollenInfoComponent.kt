/*
 * Sets a PollenInfoActivity's fields: a new PollenRepository on each inject call, built on the
 * module's activity and the shared preferences, plus the app-wide forecast service and the event
 * logger as its error reporter.
 */
package uk.gov.selrara.weather.android.controllers.forecast.indicatorInfo.pollen

import repositories.PollenRepository
import uk.gov.selrara.weather.android.injection.AppComponent
import uk.gov.selrara.weather.android.injection.modules.PollenInfoModule

/** The pollen screen's subcomponent (here, as the screen's injected fields are package-private). */
class PollenInfoComponent(private val app: AppComponent, private val module: PollenInfoModule) {
    fun inject(activity: PollenInfoActivity) {
        activity.pollenRepository = PollenRepository(module.activity, app.preferencesManager)
        activity.forecastService = app.forecastService
        activity.errorReporter = app.eventLogger
    }
}
