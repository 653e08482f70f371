/*
 * Shows a list of libraries in a RecyclerView and opens the links it reports in a Custom Tab.
 * launch starts the activity. onCreate injects dependencies, makes the toolbar the action bar with
 * an up arrow, and gives LibrariesAdapter a callback that routes each URL to openCustomTab.
 */
package uk.gov.selrara.weather.android.acknowledgements

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import uk.gov.selrara.weather.android.databinding.AcknowledgementsBinding
import libraries.LibrariesAdapter
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.gdpr.CmpLaunchingActivity

class AcknowledgementsActivity : CmpLaunchingActivity() {
	private lateinit var binding: AcknowledgementsBinding

	companion object {
		@JvmStatic
		fun launch(activity: Activity) = activity.startActivity(
				Intent(
						activity,
						AcknowledgementsActivity::class.java
				)
		)
	}

	/**
	 * Builds a Custom Tab that shows the page title, with its toolbar colour taken from the
	 * custom_tab_toolbar colour resource; the null theme argument resolves that colour without
	 * theme attributes.
	 */
	private fun openCustomTab(url: String) {
		CustomTabsIntent.Builder()
				.setShowTitle(true)
				.setDefaultColorSchemeParams(
						CustomTabColorSchemeParams.Builder()
								.setToolbarColor(
										ResourcesCompat.getColor(
												resources,
												R.color.custom_tab_toolbar,
												null
										)
								)
								.build()
				)
				.build()
				.launchUrl(this, Uri.parse(url))
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		SelraRaApplication.instance.component.inject(this)
		binding = AcknowledgementsBinding.inflate(layoutInflater)
		setContentView(binding.root)
		setSupportActionBar(binding.toolbar)
		supportActionBar!!.setDisplayHomeAsUpEnabled(true)
		binding.listLibraries.layoutManager = LinearLayoutManager(this)
		binding.listLibraries.adapter = LibrariesAdapter { url: String -> openCustomTab(url) }
	}

	/**
	 * The up arrow maps to back navigation, and every item, home or not, is reported as handled by
	 * returning true.
	 */
	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		if (item.itemId == android.R.id.home) {
			onBackPressed()
		}
		return true
	}
}
