package uk.gov.selrara.weather.android.billing

/** Told when a subscription purchase completes (the remove-ads product is a one-off purchase). */
interface SubscriptionListener {
    /**
     * Set through BillingController.setSubscriptionListener. dispose clears it.
     */
    fun onSubscriptionCompleted()
}
