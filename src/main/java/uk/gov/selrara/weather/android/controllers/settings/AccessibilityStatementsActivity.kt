/*
 * Shows a settings screen whose single button opens the accessibility statement web page in
 * another app. onCreate inflates the view binding, installs the toolbar as the action bar with an
 * up arrow, and wires the button. The up arrow is passed to the back dispatcher, and other screens
 * open this one through launch.
 */
package uk.gov.selrara.weather.android.controllers.settings

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import uk.gov.selrara.weather.android.databinding.AccessibilityStatementsBinding
import uk.gov.selrara.weather.android.R
import utils.AccessibilityUtils

class AccessibilityStatementsActivity : AppCompatActivity() {
    private lateinit var binding: AccessibilityStatementsBinding

    @Suppress("UNUSED_PARAMETER")
    private fun onOpenStatementClicked(view: View) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(ACCESSIBILITY_STATEMENT_URL))
        // The view intent is started only when AccessibilityUtils.canHandleIntent approves it;
        // otherwise the tap does nothing.
        if (AccessibilityUtils.canHandleIntent(this, intent)) {
            startActivity(intent)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = AccessibilityStatementsBinding.inflate(layoutInflater)
        // binding must be assigned here, before the toolbar and button below are read from it.
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setTitle(getString(R.string.settings_accessibility_statement))
        }

        binding.openStatementButton.setOnClickListener(::onOpenStatementClicked)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
        }
        // Returns true for every item, so no menu item is passed on to the superclass.
        return true
    }

    companion object {
        private const val ACCESSIBILITY_STATEMENT_URL = "https://www.forecast-app.example/about-us/what/android-mobile-application-accessibility"

        @JvmStatic
        fun launch(activity: Activity) {
            Intent(activity, AccessibilityStatementsActivity::class.java).also {
                activity.startActivity(it)
            }
        }
    }
}
