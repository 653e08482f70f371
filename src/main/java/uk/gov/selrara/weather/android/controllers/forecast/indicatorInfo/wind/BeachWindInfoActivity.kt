/*
 * Shows a wind help screen for a beach location. start puts a MetLocation, which may be null, into
 * the intent under "met_location". onCreate reads it back under the same key and passes it to the
 * wind view. A button in the layout opens the customise settings screen.
 */
package uk.gov.selrara.weather.android.controllers.forecast.indicatorInfo.wind

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import base.BaseActivity
import uk.gov.selrara.weather.android.databinding.ActivityBeachWindInfoBinding
import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.controllers.settings.customise.SettingsCustomiseActivity
import uk.gov.selrara.weather.android.model.MetLocation

class BeachWindInfoActivity : BaseActivity() {

    private var binding: ActivityBeachWindInfoBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        SelraRaApplication.instance.component.inject(this)

        binding = ActivityBeachWindInfoBinding.inflate(layoutInflater)
        binding?.let {
            setContentView(it.root)
            setSupportActionBar(it.toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.title = null

            // Yields null when the intent has no extras or no "met_location" entry, and that null
            // goes to bind as it is.
            val location: MetLocation? = intent.extras?.getParcelable("met_location")
            // Inside this lambda, this is the activity, not the binding, so the settings screen is
            // launched from this activity.
            it.customiseSettingsButton.setOnClickListener { SettingsCustomiseActivity.launch(this) }
            it.windView.bind(location, null)
        }
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity, metLocation: MetLocation?) {
            val intent = Intent(activity, BeachWindInfoActivity::class.java)
            // This key must stay equal to the one read in onCreate; a null metLocation is still
            // stored and is read back as null.
            intent.putExtra("met_location", metLocation)
            activity.startActivity(intent)
        }
    }
}
