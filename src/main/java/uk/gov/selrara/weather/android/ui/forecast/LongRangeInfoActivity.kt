/*
 * Shows the long-range info screen, with up navigation in the toolbar and both explanatory panels
 * collapsed on opening. Injection runs after the base onCreate and before the layout is inflated.
 */
package uk.gov.selrara.weather.android.ui.forecast

import base.BaseActivity
import uk.gov.selrara.weather.android.databinding.ActivityLongRangeInfoBinding
import android.content.Context
import android.content.Intent
import android.os.Bundle
import uk.gov.selrara.weather.android.SelraRaApplication

class LongRangeInfoActivity : BaseActivity() {

    private lateinit var binding: ActivityLongRangeInfoBinding

    companion object Launcher {
        /**
         * Uses the given context to start the screen, so any Context that can start activities is
         * enough.
         */
        fun launch(context: Context) = context.startActivity(Intent(context, LongRangeInfoActivity::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        SelraRaApplication.instance.component.inject(this)

        binding = ActivityLongRangeInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)

        val actionBar = supportActionBar!!
        actionBar.setDisplayHomeAsUpEnabled(true)
        // Clears the title so the toolbar shows only the up arrow.
        actionBar.title = null

        binding.primaryPanel.expanded = false
        binding.secondaryPanel.expanded = false
    }
}
