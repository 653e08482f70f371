package uk.gov.selrara.weather.android.ui.forecast

import forecast.ForecastDaysCallback
import theme.ColorSchemeProvider
import uk.gov.selrara.weather.android.controllers.forecast.ForecastActivity

/** The forecast screen's object graph: sets the @Inject fields of the views it hosts. */
class ForecastComponent(private val activity: ForecastActivity) {
    fun viewComponent() = ViewComponent()

    inner class ViewComponent {
        fun inject(view: ForecastDaysHeaderView) {
            // Each inject builds a new object from the activity, so nothing is shared between
            // views.
            view.forecastDaysCallback = ForecastDaysCallback(activity.resources)
        }

        fun inject(view: ForecastDaysHeaderViewImpl) {
            view.colorScheme = ColorSchemeProvider(activity)
        }
    }
}
