package uk.gov.selrara.weather.android.injection.modules

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import javax.inject.Provider
import presenters.SingleWarningPresenter
import presenters.WarningCentrePresenter
import warningcentrecallbacks.WarningCentreCallbacks
import warningdetailscallbacks.WarningDetailsCallbacks

/** The warning centre's presenter, and dialogs built on the screen. */
class WarningCentreModule(activity: Activity, callbacks: WarningCentreCallbacks) {
    /**
     * This is made once, when the module is constructed, and is bound to this activity and its
     * callbacks.
     */
    val presenter = WarningCentrePresenter(activity, callbacks)
    /**
     * Each get() makes a new builder, so every dialog starts from a fresh one.
     */
    val dialogBuilder = Provider { AlertDialog.Builder(activity) }
}

/** The one-warning screen's presenter; the screen's own steps need nothing from it. */
class SingleWarningDetailsModule(activity: Activity, @Suppress("UNUSED_PARAMETER") callbacks: WarningDetailsCallbacks) {
    /**
     * This is made once, when the module is constructed.
     */
    val presenter = SingleWarningPresenter(activity)
}

/** The cancelled and expired screens take all they need from the app's component. */
class WarningCancelledModule

/** Dialogs built on the push loader screen. */
class NotificationWarningModule(activity: Activity) {
    /**
     * Each get() makes a new builder on the loader screen.
     */
    val dialogBuilder = Provider { AlertDialog.Builder(activity) }
}
