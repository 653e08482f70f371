package uk.gov.selrara.weather.android.ads

import android.os.Bundle
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import java.util.function.Consumer
import logging.AppLogger
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.gdpr.isNonPersonalisedAdsConsentGiven
import uk.gov.selrara.weather.android.gdpr.isPersonalisedAdsConsentGiven
import uk.gov.selrara.weather.android.model.MetLocation
import uk.gov.selrara.weather.android.model.ads.AdData

/** Builds the ad requests of the app's ad views, as far as the user's consent allows. */
object AdLoader {

    /** The targeting key of the location's geohash (sent only with consent to personalised ads). */
    const val EXTRA_GEOHASH = "geohash"

    /** Whether ads are served at all; when off, slots show a category picture instead. */
    @JvmStatic
    fun isAdServingEnabled(): Boolean =
        SelraRaApplication.getAppContext().resources.getBoolean(R.bool.ad_serving_enabled)

    /**
     * Hands [callback] a request targeted with the forecast's [adData], the [target] an ad asked for
     * and, with consent to personalised ads, the [location]. Without consent to ads nothing is
     * requested.
     */
    @JvmStatic
    fun buildAdRequest(
        location: MetLocation?,
        adData: AdData?,
        target: AdEventListener.CustomTarget?,
        callback: Consumer<AdManagerAdRequest>
    ) {
        val context = SelraRaApplication.getAppContext()
        // Without even non-personalised consent the callback is never called, so the slot gets no
        // request.
        if (!isNonPersonalisedAdsConsentGiven(context)) {
            AppLogger.debug("##ADS## No consent to ads: nothing requested")
            return
        }
        val builder = AdManagerAdRequest.Builder()
        val targeting = Bundle()
        adData?.addToBundle(targeting)
        // Every key the ad data puts in the bundle becomes a targeting key, with its value read as
        // a string.
        for (key in targeting.keySet()) {
            builder.addCustomTargeting(key, targeting.getString(key))
        }
        // This needs both checks: the non-personalised consent above and personalised consent
        // here.
        if (location != null && isPersonalisedAdsConsentGiven(context)) {
            builder.addCustomTargeting(EXTRA_GEOHASH, location.geohash)
        }
        // The ad's own target is added after the forecast's keys.
        target?.let { builder.addCustomTargeting(it.key, it.value) }
        callback.accept(builder.build())
    }
}
