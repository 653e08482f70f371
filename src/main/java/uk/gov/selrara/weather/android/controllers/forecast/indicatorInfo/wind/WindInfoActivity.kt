/*
 * Shows a general wind help screen with the same flow as the beach version but its own layout
 * binding. The caller's MetLocation goes into the intent under "met_location", and onCreate reads
 * it back to bind the wind view. The settings button opens the customise screen.
 */
package uk.gov.selrara.weather.android.controllers.forecast.indicatorInfo.wind

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import base.BaseActivity
import uk.gov.selrara.weather.android.databinding.ActivityWindInfoBinding
import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.controllers.settings.customise.SettingsCustomiseActivity
import uk.gov.selrara.weather.android.model.MetLocation

class WindInfoActivity : BaseActivity() {

    private var binding: ActivityWindInfoBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        SelraRaApplication.instance.component.inject(this)

        binding = ActivityWindInfoBinding.inflate(layoutInflater)
        binding?.let {
            setContentView(it.root)
            setSupportActionBar(it.toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.title = null

            // The safe call on extras gives null when the intent carries no bundle, so
            // windView.bind must accept a missing location.
            val location: MetLocation? = intent.extras?.getParcelable("met_location")
            // Here this refers to the enclosing activity, because the lambda has no receiver of
            // its own.
            it.customiseSettingsButton.setOnClickListener { SettingsCustomiseActivity.launch(this) }
            it.windView.bind(location, null)
        }
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity, metLocation: MetLocation?) {
            val intent = Intent(activity, WindInfoActivity::class.java)
            // Both start and onCreate use the same key, so renaming it in one place alone makes
            // the location arrive as null.
            intent.putExtra("met_location", metLocation)
            activity.startActivity(intent)
        }
    }
}
