/*
 * Mirrors the opt-in screen for leaving the improver trial. onCreate wires the toolbar and the
 * opt-out button. The button shows a dialog that cannot be cancelled: continue clears the opt-in
 * setting, reports it and closes the screen, while cancel only reports. Every analytics call here
 * passes false, so the same tracker methods record the opt-out side.
 */
package uk.gov.selrara.weather.android.improverTrial

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import analytics.AnalyticsTracker
import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.databinding.ImproverTrialOptOutBinding

class ImproverTrialOptOutActivity : AppCompatActivity() {
    lateinit var binding: ImproverTrialOptOutBinding
    private val analytics = AnalyticsTracker.getInstance()

    @Suppress("UNUSED_PARAMETER")
    private fun onOptOutClicked(view: View) {
        showOptOutDialog()
    }

    private fun showOptOutDialog() {
        val alertBuilder =  androidx.appcompat.app.AlertDialog.Builder(this)
        // The strings are read from the resources of the dialog's themed context.
        val resources = alertBuilder.context.resources

        // Only the two buttons can close this dialog, because setCancelable(false) blocks back
        // presses and outside touches.
        alertBuilder
            .setTitle(resources.getString(R.string.improver_info_opt_out_action_button))
            .setMessage(resources.getString(R.string.improver_info_opt_out_confirm_message))
            .setPositiveButton(resources.getString(R.string.improver_info_confirm_continue)) { dialog, which -> onOptOutConfirmed(dialog, which) }
            .setNegativeButton(resources.getString(R.string.improver_info_confirm_cancel)) { dialog, which -> onOptOutCancelled(dialog, which) }
            .setCancelable(false)
            .create().show()

        analytics.trackOptDialogShown(false)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onOptOutConfirmed(dialog: DialogInterface, which: Int) {
        // Stored as a false opt-in and written before finish, so the screen returned to sees the
        // change.
        SelraRaApplication.appComponent.userSettings.setImproverOptedIn(false)
        dialog.dismiss()

        analytics.trackOptDialogConfirmed(false)

        finish()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onOptOutCancelled(dialog: DialogInterface, which: Int) {
        analytics.trackOptDialogCancelled(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ImproverTrialOptOutBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        // The action bar exists because the toolbar was installed on the line above.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // Unlike the opt-in screen, this one shows no markdown content.
        binding.optOutButton.setOnClickListener(::onOptOutClicked)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
        }
        return true
    }

    companion object {
        /**
         * When called with a context that is not an Activity, this intent would need a new-task
         * flag.
         */
        fun start(context: Context) {
            val intent = Intent(context, ImproverTrialOptOutActivity::class.java)
            context.startActivity(intent)
        }
    }

}
