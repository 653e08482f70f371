package uk.gov.selrara.weather.android.billing

/** Told how a purchase flow ended. */
interface PurchaseListener {
    /** The remove-ads product was bought. */
    fun onPurchaseCompleted()

    /** The flow ended without a purchase (cancelled or still pending). */
    fun onReload()
}
