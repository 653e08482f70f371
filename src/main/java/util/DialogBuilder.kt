package util

import androidx.appcompat.app.AlertDialog
import uk.gov.selrara.weather.android.R

/** The app's dialogs, built on the caller's builder (also named dialogs.DialogBuilder, common.DialogBuilder). */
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
}
