package views

import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar

/** A legacy alerts page as its presenter sees it. */
interface AlertsView {
    fun setupActionBar(toolbar: Toolbar): ActionBar?
    fun setAlertEnabled(key: String, enabled: Boolean)
}

/** PollenAlertsActivity. */
interface PollenAlertsView : AlertsView

/** WarningAlertsActivity. */
interface WarningAlertsView : AlertsView
