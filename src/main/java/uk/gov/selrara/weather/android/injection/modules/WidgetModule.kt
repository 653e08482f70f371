package uk.gov.selrara.weather.android.injection.modules

import android.app.Activity
import permissions.PermissionHelper

/** What a widget set-up screen gets for itself. */
class WidgetModule(private val activity: Activity) {

    /**
     * Each call makes a new helper bound to this activity.
     */
    fun permissionHelper() = PermissionHelper(activity)
}
