package util

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import uk.gov.selrara.weather.android.R

/** The app's dialogs. */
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
    fun createLocationServicesDialog(builder: AlertDialog.Builder, positive: DialogInterface.OnClickListener, negative: DialogInterface.OnClickListener): AlertDialog =
        builder.setTitle(R.string.edit_location_services_title)
            .setMessage(R.string.edit_location_services_message)
            .setPositiveButton(R.string.widget_open_settings, positive)
            .setNegativeButton(android.R.string.cancel, negative)
            .create()

    /** What is new in this version; [confirm] closes it. */
    @JvmStatic
    fun whatsNew(context: Context, confirm: DialogInterface.OnClickListener): AlertDialog = AlertDialog.Builder(context)
        .setTitle(R.string.dashboard_whats_new_title).setMessage(R.string.dashboard_whats_new_message)
        .setPositiveButton(android.R.string.ok, confirm).setCancelable(false).create()

    /** Offers warning notifications; [accept] goes on to the system's permission request. */
    @JvmStatic
    fun notificationPermission(context: Context, accept: DialogInterface.OnClickListener): AlertDialog = AlertDialog.Builder(context)
        .setTitle(R.string.dashboard_notifications_title).setMessage(R.string.dashboard_notifications_message)
        .setPositiveButton(R.string.widget_continue, accept).setNegativeButton(R.string.dashboard_not_now, null).create()

    /** Offers pollen alerts; [accept] opens the notification settings. */
    @JvmStatic
    fun pollenNotifications(context: Context?, accept: DialogInterface.OnClickListener, decline: DialogInterface.OnClickListener): AlertDialog =
        AlertDialog.Builder(context!!).setTitle(R.string.dashboard_pollen_title).setMessage(R.string.dashboard_pollen_message)
            .setPositiveButton(R.string.dashboard_pollen_settings, accept).setNegativeButton(R.string.dashboard_not_now, decline).create()

    /** Why the current-location card needs location access; [positive] asks for it. */
    @JvmStatic
    fun locationRationale(builder: AlertDialog.Builder, ok: Int, positive: DialogInterface.OnClickListener, negative: DialogInterface.OnClickListener): AlertDialog =
        builder.setTitle(R.string.widget_permission_title).setMessage(R.string.dashboard_location_rationale)
            .setPositiveButton(ok, positive).setNegativeButton(android.R.string.cancel, negative).create()

    /** Tells what location access is for before the system asks; [next] closes it. */
    @JvmStatic
    fun locationPriming(context: Context, next: DialogInterface.OnClickListener): AlertDialog = AlertDialog.Builder(context)
        .setTitle(R.string.widget_permission_title).setMessage(R.string.dashboard_location_priming)
        .setPositiveButton(R.string.widget_continue, next).setCancelable(false).create()

    /** Tells that the adverts can be removed in the settings. */
    @JvmStatic
    fun prompt(builder: AlertDialog.Builder): AlertDialog =
        builder.setMessage(R.string.dashboard_remove_ads_prompt).setPositiveButton(android.R.string.ok, null).create()

    /**
     * Shared by the two location permission dialogs. It builds on the activity itself, so the
     * dialog takes that activity's theme. Cancel has no listener and only closes the dialog;
     * asking goes on only through [positive].
     */
    private fun permissionDialog(activity: Activity, message: Int, positive: DialogInterface.OnClickListener) =
        AlertDialog.Builder(activity)
            .setTitle(R.string.widget_permission_title)
            .setMessage(message)
            .setPositiveButton(R.string.widget_continue, positive)
            .setNegativeButton(android.R.string.cancel, null)
            .create()
}
