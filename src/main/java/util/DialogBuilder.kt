package util

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import uk.gov.selrara.weather.android.R

/** The app's dialogs (also named dialogs.DialogBuilder, common.DialogBuilder). */
object DialogBuilder {

    /** Tells the user no app store or browser can open the app's store page. */
    @JvmStatic
    fun configureRateAppDialog(builder: AlertDialog.Builder): AlertDialog = builder
        .setTitle(R.string.feedback_no_store_title)
        .setMessage(R.string.feedback_no_store_message)
        .setPositiveButton(android.R.string.ok, null)
        .create()

    /** Tells the user no e-mail app can send the feedback, and where to write instead. */
    @JvmStatic
    fun configureEmailDialog(builder: AlertDialog.Builder): AlertDialog = builder
        .setTitle(R.string.feedback_no_email_title)
        .setMessage(R.string.feedback_no_email_message)
        .setPositiveButton(android.R.string.ok, null)
        .create()


    /** Why background location is asked for; [positive] goes on to ask. */
    @JvmStatic
    fun createRationaleDialog(activity: Activity, positive: DialogInterface.OnClickListener): AlertDialog =
        permissionDialog(activity, R.string.widget_background_permission_message, positive)

    /** Why location is asked for; [positive] goes on to ask. */
    @JvmStatic
    fun createPermissionDialog(activity: Activity, positive: DialogInterface.OnClickListener): AlertDialog =
        permissionDialog(activity, R.string.widget_permission_message, positive)

    /** Location access can only be turned on in the settings now; [positive] opens them. */
    @JvmStatic
    fun createSettingsDialog(builder: AlertDialog.Builder, positive: DialogInterface.OnClickListener): AlertDialog =
        builder.setTitle(R.string.widget_permission_title)
            .setMessage(R.string.widget_settings_message)
            .setPositiveButton(R.string.widget_open_settings, positive)
            .setNegativeButton(android.R.string.cancel, null)
            .create()

    /** Location services are off; [positive] opens their settings, [negative] leaves them off. */
    @JvmStatic
    fun createLocationServicesDialog(builder: AlertDialog.Builder, positive: (DialogInterface?, Int) -> Unit, negative: (DialogInterface?, Int) -> Unit): AlertDialog =
        builder.setTitle(R.string.edit_location_services_title)
            .setMessage(R.string.edit_location_services_message)
            .setPositiveButton(R.string.widget_open_settings, positive)
            .setNegativeButton(android.R.string.cancel, negative)
            .create()

    private fun permissionDialog(activity: Activity, message: Int, positive: DialogInterface.OnClickListener) =
        AlertDialog.Builder(activity)
            .setTitle(R.string.widget_permission_title)
            .setMessage(message)
            .setPositiveButton(R.string.widget_continue, positive)
            .setNegativeButton(android.R.string.cancel, null)
            .create()
}
