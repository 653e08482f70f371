package uk.gov.selrara.weather.android.billing

import android.app.Activity
import uk.gov.selrara.weather.android.controllers.settings.billing.WhyAdsActivity

/** The way into the remove-ads purchase, from the settings page and the ad slots. */
object BillingFlow {

    @JvmStatic
    fun launch(activity: Activity) = WhyAdsActivity.launch(activity)
}
