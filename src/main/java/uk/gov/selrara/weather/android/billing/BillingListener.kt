package uk.gov.selrara.weather.android.billing

/** Told of the store connection and of the ad-free state it reports. */
interface BillingListener {
    /** Connected to the store. */
    fun onBillingReady()

    /** The store answered with an error; [message] says what failed. */
    fun onError(message: String)

    /** The store connection dropped; a later connect may restore it. */
    fun onRetry()

    /** The store has said again which products are owned: the ad-free state may have changed. */
    fun onStatusChanged()

    /** The remove-ads product's details (its price) have arrived. */
    fun onUpdate()
}
