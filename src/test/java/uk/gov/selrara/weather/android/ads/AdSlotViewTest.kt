/*
 * Checks AdSlotView on a home slot: with full consent it requests an ad carrying the forecast's
 * targeting and the location geohash, with partial consent it leaves the geohash out, with none it
 * requests nothing and shows a placeholder, and an ad-free purchase hides the slot. Consent is
 * written to the default shared preferences, and every test starts from a store with nothing
 * owned.
 */
package uk.gov.selrara.weather.android.ads

import android.app.Activity
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.android.billingclient.api.BillingClient
import com.google.android.gms.ads.admanager.AdManagerAdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.billing.BillingController
import uk.gov.selrara.weather.android.controllers.settings.billing.WhyAdsActivity
import uk.gov.selrara.weather.android.gdpr.clearConsentCache
import uk.gov.selrara.weather.android.model.MetLocation
import uk.gov.selrara.weather.android.model.ads.ForecastAdData

@RunWith(RobolectricTestRunner::class)
class AdSlotViewTest {

    /**
     * Only some of these values are read back: the first set gives wx as "7, 12", the second gives
     * temp "14", and "high" gives pollen.
     */
    private val forecast = ForecastAdData(
        linkedSetOf(7, 12), linkedSetOf(14), linkedSetOf(11), linkedSetOf(9), linkedSetOf(22),
        linkedSetOf("3"), "high", "2"
    )

    @Before
    fun unpaidStore() = BillingClient.setOwnedProductsForTest()

    private fun consent(purposes: String) {
        // IABTCF_PurposeConsents holds one character per purpose, 1 for consent; commit writes it
        // synchronously, and the consent cache is cleared after it so the slot reads this test's
        // string.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("IABTCF_PurposeConsents", purposes).commit()
        clearConsentCache()
    }

    /** A home slot placed as the dashboard places it, bound to a forecast, then shown. */
    private fun homeSlot(): AdSlotView {
        // The slot is inflated, added and bound while the activity is only created; then the
        // activity is started, resumed and shown and the main looper is run, as the dashboard
        // does.
        val controller = Robolectric.buildActivity(Activity::class.java).create()
        val dashboard = LinearLayout(controller.get()).apply { orientation = LinearLayout.VERTICAL }
        controller.get().setContentView(dashboard)
        val slot = controller.get().layoutInflater.inflate(R.layout.ad_home_slot_one, dashboard, false) as AdSlotView
        dashboard.addView(slot)
        slot.bind(MetLocation().apply { geohash = "gcpvj0" }, forecast)
        controller.start().resume().visible()
        shadowOf(Looper.getMainLooper()).idle()
        return slot
    }

    private fun AdSlotView.adView() = (findViewById<ViewGroup>(R.id.ad_container)).getChildAt(0) as AdManagerAdView

    @Test
    fun slotRequestsAnAdWithTheForecastTargeting() {
        consent("1111111111")
        val slot = homeSlot()
        val targeting = slot.adView().lastRequest!!.customTargeting
        assertEquals("7, 12", targeting.getString("wx"))
        assertEquals("14", targeting.getString("temp"))
        assertEquals("high", targeting.getString("pollen"))
        assertEquals("gcpvj0", targeting.getString(AdLoader.EXTRA_GEOHASH))
        assertEquals(View.VISIBLE, slot.adView().visibility)
        assertEquals(View.GONE, slot.findViewById<View>(R.id.ad_placeholder_image).visibility)

        slot.findViewById<View>(R.id.ad_info_label).performClick()
        val started = shadowOf(slot.context as Activity).nextStartedActivity
        assertEquals(WhyAdsActivity::class.java.name, started.component!!.className)
    }

    @Test
    fun aReattachedSlotShowsTheAdThatItsCustomTargetLoads() {
        consent("1111111111")
        val slot = homeSlot()
        // Detaching and reattaching the slot and pressing close do not stop it: an app event
        // naming a section leads to a request targeted at that section, and the ad shows.
        val dashboard = slot.parent as ViewGroup
        dashboard.removeView(slot)
        dashboard.addView(slot)
        slot.findViewById<View>(R.id.ad_close_button).performClick()
        slot.adView().appEventListener?.onAppEvent("section", "beaches")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("beaches", slot.adView().lastRequest!!.customTargeting.getString("section"))
        assertEquals(View.VISIBLE, slot.adView().visibility)
    }

    @Test
    fun withoutConsentToPersonalisedAdsTheLocationIsLeftOut() {
        // Some purposes are consented to here and others are not; the weather targeting stays
        // while the geohash is left out.
        consent("1100001011")
        val targeting = homeSlot().adView().lastRequest!!.customTargeting
        assertEquals("7, 12", targeting.getString("wx"))
        assertNull(targeting.getString(AdLoader.EXTRA_GEOHASH))
    }

    @Test
    fun withoutConsentToAdsNothingIsRequested() {
        // A single 0 gives no consent to the first purpose, so no request is made.
        consent("0")
        val slot = homeSlot()
        assertNull(slot.adView().lastRequest)
        assertEquals(View.VISIBLE, slot.findViewById<View>(R.id.ad_placeholder_image).visibility)
    }

    @Test
    fun adFreeUserGetsNoSlot() {
        consent("1111111111")
        // the store says the product is owned: the remove-ads page reads it on opening
        BillingClient.setOwnedProductsForTest(BillingController.PRODUCT_REMOVE_ADS)
        Robolectric.buildActivity(WhyAdsActivity::class.java).setup()
        val slot = homeSlot()
        assertEquals(View.GONE, slot.visibility)
        assertNull(slot.adView().lastRequest)
    }
}
