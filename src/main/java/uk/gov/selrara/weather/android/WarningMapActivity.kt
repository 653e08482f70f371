package uk.gov.selrara.weather.android

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import uk.gov.selrara.weather.android.gdpr.CmpLaunchingActivity

/** The warnings map (the warnings tab's fragment) on a screen of its own; its close button finishes it. */
class WarningMapActivity : CmpLaunchingActivity() {

    companion object {
        @JvmStatic
        fun launch(activity: Activity) {
            // Not started for a result, so nothing comes back to the caller.
            activity.startActivity(Intent(activity, WarningMapActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Consent is injected before the layout is set, ahead of the fragment it inflates.
        SelraRaApplication.appComponent.injectConsent(this)
        setContentView(R.layout.activity_warning_map)
    }
}
