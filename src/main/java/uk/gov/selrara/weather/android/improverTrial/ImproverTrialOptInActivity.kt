/*
 * Explains the improver trial and lets the user opt in through a confirmation dialog. onCreate
 * wires the toolbar and the opt-in button, and shows the markdown from ImproverTrialStatusHelper
 * only when it is non-empty. The button opens a dialog that cannot be cancelled: continue stores
 * the opt-in, reports it and closes the screen, while cancel only reports and leaves the user on
 * the screen. Every analytics call here passes true to mark the opt-in side.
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
import uk.gov.selrara.weather.android.databinding.ImproverTrialOptInBinding

class ImproverTrialOptInActivity : AppCompatActivity() {
    lateinit var binding: ImproverTrialOptInBinding
    private val analytics = AnalyticsTracker.getInstance()

    @Suppress("UNUSED_PARAMETER")
    private fun onOptInClicked(view: View) {
        showOptInDialog()
    }

    private fun showOptInDialog() {
        val alertBuilder =  androidx.appcompat.app.AlertDialog.Builder(this)
        // The builder's context is the dialog's themed context, and the strings are read from its
        // resources.
        var resources = alertBuilder.context.resources

        // With setCancelable(false), back presses and outside touches do not close the dialog, so
        // it closes only through its two buttons, and each button reports to analytics.
        alertBuilder
            .setTitle(resources.getString(R.string.improver_info_opt_in_action_button))
            .setMessage(resources.getString(R.string.improver_info_opt_in_confirm_message))
            .setPositiveButton(resources.getString(R.string.improver_info_confirm_continue)) { dialog, which -> onOptInConfirmed(dialog, which) }
            .setNegativeButton(resources.getString(R.string.improver_info_confirm_cancel)) { dialog, which -> onOptInCancelled(dialog, which) }
            .setCancelable(false)
            .create().show()

        // Reported after the dialog has been shown.
        analytics.trackOptDialogShown(true)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onOptInConfirmed(dialog: DialogInterface, which: Int) {
        // The setting is written before finish, so the screen underneath can read the new value
        // when it resumes.
        SelraRaApplication.appComponent.userSettings.setImproverOptedIn(true)
        dialog.dismiss()

         analytics.trackOptDialogConfirmed(true)

        finish()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onOptInCancelled(dialog: DialogInterface, which: Int) {
        analytics.trackOptDialogCancelled(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ImproverTrialOptInBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        // The toolbar has just been set as the action bar, so supportActionBar is non-null here.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        binding.optInButton.setOnClickListener(::onOptInClicked)

        val markdown =  ImproverTrialStatusHelper.getOptInInfoMarkdown()
        // An empty markdown string hides the whole container instead of showing an empty view.
        if (markdown.isNotEmpty()) {
            binding.markdownContainer.visibility = View.VISIBLE
            binding.markdownView.markdown = markdown
        } else {
            binding.markdownContainer.visibility = View.GONE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
        }
        return true
    }

    companion object {
        /**
         * Needs only a Context; a context that is not an Activity would need a new-task flag on
         * this intent.
         */
        fun start(context: Context) {
            val intent = Intent(context, ImproverTrialOptInActivity::class.java)
            context.startActivity(intent)
        }
    }
}
