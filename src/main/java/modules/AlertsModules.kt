package modules

import android.app.Activity
import presenters.PollenAlertsPresenter
import presenters.WarningAlertsPresenter
import views.PollenAlertsView
import views.WarningAlertsView

/** What the legacy pollen alerts page gets for itself: its presenter. */
class PollenAlertsModule(private val activity: Activity, private val view: PollenAlertsView) {
    fun providePresenter() = PollenAlertsPresenter(activity, view)
}

/** What the legacy warning alerts page gets for itself: its presenter. */
class WarningAlertsModule(private val activity: Activity, private val view: WarningAlertsView) {
    fun providePresenter() = WarningAlertsPresenter(activity, view)
}
