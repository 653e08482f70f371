/*
 * Wraps a Play Billing client for the one-off remove-ads product. connect starts the connection,
 * and on success it requests the product details, which give the price and allow
 * launchPurchaseFlow, then reports that billing is ready. refreshPurchases and onPurchasesUpdated
 * both write the ad-free flag through PreferencesManager and acknowledge owned purchases that have
 * not been acknowledged yet. Results reach the screen through the billing and purchase listeners,
 * which dispose clears before ending the connection.
 */
package uk.gov.selrara.weather.android.billing

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import logging.AppLogger
import preferences.PreferencesManager
import uk.gov.selrara.weather.android.R

/**
 * The remove-ads purchase through Play Billing, for one screen: connects to the store, sells the
 * remove-ads product and stores what the store says the user owns as the app's ad-free state.
 * Once disposed it can't connect again.
 */
class BillingController(private val context: Context, private val preferencesManager: PreferencesManager) :
    PurchasesUpdatedListener {

    /**
     * The controller is its own PurchasesUpdatedListener, so every purchase flow result arrives in
     * onPurchasesUpdated. Pending purchases are enabled, but isRemoveAds counts only PURCHASED
     * ones.
     */
    private val billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build()
    private var billingListener: BillingListener? = null
    private var purchaseListener: PurchaseListener? = null
    private var subscriptionListener: SubscriptionListener? = null
    /**
     * Null until loadProductDetails succeeds, and it stays null if the store does not return the
     * remove-ads product. price and launchPurchaseFlow both depend on it.
     */
    private var productDetails: ProductDetails? = null

    /** The store's price of the remove-ads product, once its details have arrived. */
    val price: String?
        get() = productDetails?.oneTimePurchaseOfferDetails?.formattedPrice

    fun setBillingListener(listener: BillingListener?) {
        billingListener = listener
    }

    fun setPurchaseListener(listener: PurchaseListener?) {
        purchaseListener = listener
    }

    fun setSubscriptionListener(listener: SubscriptionListener?) {
        subscriptionListener = listener
    }

    /**
     * Becomes false after a disconnect or after dispose ends the connection.
     */
    fun isConnected(): Boolean = billingClient.isReady

    fun connect() {
        // Setup finishes asynchronously, so callers learn that billing is ready through
        // onBillingReady, not when connect returns.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode != BillingResponseCode.OK) {
                    billingListener?.onError(result.debugMessage)
                    return
                }
                // Details are requested before onBillingReady is reported but arrive later through
                // onUpdate. A purchase launched in between gets the product-unavailable error.
                loadProductDetails()
                billingListener?.onBillingReady()
            }

            override fun onBillingServiceDisconnected() {
                // This is only reported. This class does not reconnect by itself, so retrying is
                // up to the listener, which can call connect again.
                billingListener?.onRetry()
            }
        })
    }

    fun dispose() {
        // The listeners are cleared first, so store callbacks still in flight reach no screen
        // after disposal.
        billingListener = null
        purchaseListener = null
        subscriptionListener = null
        billingClient.endConnection()
    }

    /** Asks the store which products the user owns; the ad-free state follows its answer. */
    fun refreshPurchases() {
        val params = QueryPurchasesParams.newBuilder().setProductType(ProductType.INAPP).build()
        billingClient.queryPurchasesAsync(params) { result, purchases ->
            if (result.responseCode != BillingResponseCode.OK) {
                billingListener?.onError(result.debugMessage)
                return@queryPurchasesAsync
            }
            // Only PURCHASED remove-ads purchases count, so a pending purchase leaves ads on.
            val owned = purchases.filter { isRemoveAds(it) }
            // The flag follows the store's answer both ways: if the store no longer lists the
            // purchase, ad-free is turned off again.
            preferencesManager.setAdFree(owned.isNotEmpty())
            // Purchases are also acknowledged here, so one missed after a purchase flow is retried
            // on the next refresh. Google Play refunds purchases that are left unacknowledged.
            owned.forEach { acknowledge(it) }
            billingListener?.onStatusChanged()
        }
    }

    /** A restore is the store's answer to which products the user owns. */
    fun restorePurchases() = refreshPurchases()

    fun launchPurchaseFlow(activity: Activity) {
        val details = productDetails
        // Details are missing before loadProductDetails completes, or when the store lacks the
        // product. In that case the user gets a readable message instead of a store error.
        if (details == null) {
            billingListener?.onError(context.getString(R.string.why_ads_product_unavailable))
            return
        }
        val product = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build()
        // Only the launch itself is checked here. The outcome of the purchase arrives later
        // through onPurchasesUpdated.
        val result = billingClient.launchBillingFlow(
            activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(product)).build()
        )
        if (result.responseCode != BillingResponseCode.OK) {
            billingListener?.onError(result.debugMessage)
        }
    }

    /** Play Billing answers through [onPurchasesUpdated]: activity results carry nothing for it. */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        AppLogger.debug("Billing: activity result %d / %d not for the store", requestCode, resultCode)
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        when (result.responseCode) {
            BillingResponseCode.OK -> {
                // A null list counts as empty.
                val bought = purchases.orEmpty().filter { isRemoveAds(it) }
                // An OK result that has no purchased remove-ads item, such as a pending purchase,
                // is handled like a flow that ended without buying.
                if (bought.isEmpty()) {
                    purchaseListener?.onReload()
                    return
                }
                // This path only ever turns ad-free on. Turning it off is left to
                // refreshPurchases.
                preferencesManager.setAdFree(true)
                bought.forEach { acknowledge(it) }
                purchaseListener?.onPurchaseCompleted()
                billingListener?.onStatusChanged()
            }
            BillingResponseCode.USER_CANCELED -> purchaseListener?.onReload()
            // The store will not sell a one-off product the user already owns, so the owned
            // purchase is fetched again to restore ad-free and acknowledge it.
            BillingResponseCode.ITEM_ALREADY_OWNED -> refreshPurchases()
            else -> billingListener?.onError(result.debugMessage)
        }
    }

    /**
     * Asks only for the remove-ads in-app product. The callback fills productDetails and then
     * calls onUpdate, so price can be read from then on.
     */
    private fun loadProductDetails() {
        val product = QueryProductDetailsParams.Product.newBuilder()
            .setProductId(PRODUCT_REMOVE_ADS).setProductType(ProductType.INAPP).build()
        val params = QueryProductDetailsParams.newBuilder().setProductList(listOf(product)).build()
        billingClient.queryProductDetailsAsync(params) { result, details ->
            if (result.responseCode != BillingResponseCode.OK) {
                billingListener?.onError(result.debugMessage)
                return@queryProductDetailsAsync
            }
            // Matched by id, so a response without this product leaves the field null.
            productDetails = details.firstOrNull { it.productId == PRODUCT_REMOVE_ADS }
            billingListener?.onUpdate()
        }
    }

    /**
     * A purchase can hold several products. It counts when it includes remove-ads and its state is
     * PURCHASED rather than PENDING.
     */
    private fun isRemoveAds(purchase: Purchase): Boolean =
        PRODUCT_REMOVE_ADS in purchase.products && purchase.purchaseState == Purchase.PurchaseState.PURCHASED

    private fun acknowledge(purchase: Purchase) {
        // Purchases that are already acknowledged are skipped, so repeated refreshes send no
        // repeat requests.
        if (purchase.isAcknowledged) return
        val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        billingClient.acknowledgePurchase(params) { result ->
            if (result.responseCode != BillingResponseCode.OK) {
                // A failure is only logged. The purchase stays unacknowledged, so the next
                // refreshPurchases or purchase update tries again.
                AppLogger.warn("Billing: purchase not acknowledged (%s)", result.debugMessage)
            }
        }
    }

    companion object {
        /** The store's id of the one-off remove-ads product. */
        const val PRODUCT_REMOVE_ADS = "remove_ads"
    }
}
