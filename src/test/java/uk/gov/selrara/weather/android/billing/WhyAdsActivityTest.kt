/*
 * Checks the remove-ads screen against the billing client's test hooks: an unpaid purchase
 * launches the store flow but leaves ads on, a stored ad-free flag is replaced by what the store
 * reports, and an owned product sets ad-free and finishes with result 100.
 */
package uk.gov.selrara.weather.android.billing

import android.widget.Button
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.controllers.settings.billing.WhyAdsActivity

@RunWith(RobolectricTestRunner::class)
class WhyAdsActivityTest {

    /**
     * Clears the owned products, so each test starts unpaid unless it sets them itself.
     */
    @Before
    fun unpaidStore() = BillingClient.setOwnedProductsForTest()

    @Test
    fun purchaseFlowStartsAndUnpaidTheAppKeepsAds() {
        val activity = Robolectric.buildActivity(WhyAdsActivity::class.java).setup().get()
        val purchase = activity.findViewById<Button>(R.id.purchase_button)
        assertEquals("Remove ads for £1.99", purchase.text.toString())

        purchase.performClick()

        assertEquals(listOf(BillingController.PRODUCT_REMOVE_ADS), BillingClient.getLaunchedFlowsForTest())
        // Launching the flow alone buys nothing, so the flag stays false and the button stays
        // shown and enabled.
        assertFalse(SelraRaApplication.appComponent.preferencesManager.isAdFree())
        assertTrue(purchase.isShown && purchase.isEnabled)
    }

    @Test
    fun storedAdFreeStateGivesWayToTheStoreAnswer() {
        val prefs = SelraRaApplication.appComponent.preferencesManager
        // True is stored first so the test can see the screen overwrite it with the store's answer
        // of nothing owned.
        prefs.setAdFree(true)
        val activity = Robolectric.buildActivity(WhyAdsActivity::class.java).setup().get()
        assertFalse(prefs.isAdFree())
        assertEquals(activity.getString(R.string.why_ads_offer), activity.findViewById<TextView>(R.id.status_text).text)
    }

    @Test
    fun boughtRemoveAdsContinuesWithResult100() {
        BillingClient.setOwnedProductsForTest(BillingController.PRODUCT_REMOVE_ADS)
        val activity = Robolectric.buildActivity(WhyAdsActivity::class.java).setup().get()
        activity.findViewById<Button>(R.id.continue_button).performClick()
        assertTrue(SelraRaApplication.appComponent.preferencesManager.isAdFree())
        assertEquals(100, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }
}
