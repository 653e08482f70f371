/*
 * Owns the remove-ads page's binding and redraws it on request. createView must be called first,
 * since every other drawing method uses the binding it inflates. updateView draws the whole page
 * from the ad-free preference, the controller's price and any kept error. showProgress and the
 * problem methods change only some views, so a later updateView undoes them. Button taps are
 * forwarded to the WhyAdsView.
 */
package uk.gov.selrara.weather.android.ui.settings.billing

import android.view.LayoutInflater
import android.view.View
import androidx.annotation.StringRes
import preferences.PreferencesManager
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.billing.BillingController
import uk.gov.selrara.weather.android.controllers.settings.billing.WhyAdsView
import uk.gov.selrara.weather.android.databinding.ActivityWhyAdsBinding

/**
 * Draws the remove-ads page: the offer with the store's price, or thanks once the store says the
 * user owns the product, and the progress, error and retry states in between.
 */
class WhyAdsPresenter(
    private val view: WhyAdsView,
    private val billingController: BillingController,
    private val preferencesManager: PreferencesManager
) {
    private lateinit var binding: ActivityWhyAdsBinding
    /**
     * Shown only by updateView and cleared by resetPurchaseState.
     */
    private var errorMessage: String? = null

    fun createView(inflater: LayoutInflater): View {
        binding = ActivityWhyAdsBinding.inflate(inflater)
        view.setupToolbar(binding.toolbar)?.setDisplayHomeAsUpEnabled(true)
        binding.purchaseButton.setOnClickListener { view.onPurchaseClicked() }
        binding.restoreButton.setOnClickListener { view.onRestoreClicked() }
        binding.retryButton.setOnClickListener { view.onRefresh() }
        binding.continueButton.setOnClickListener { view.onContinue() }
        binding.dismissButton.setOnClickListener { view.onDismiss() }
        // Draws the starting state at once, replacing the layout's defaults.
        updateView()
        return binding.root
    }

    /** Draws the page from the ad-free state, the price and the last error. */
    fun updateView() {
        val adFree = preferencesManager.isAdFree()
        val context = binding.root.context
        // Clears the progress and retry left by showProgress or showProblem.
        binding.progress.visibility = View.GONE
        binding.retryButton.visibility = View.GONE
        binding.statusText.setText(if (adFree) R.string.why_ads_ad_free else R.string.why_ads_offer)
        binding.purchaseButton.visibility = if (adFree) View.GONE else View.VISIBLE
        binding.restoreButton.visibility = if (adFree) View.GONE else View.VISIBLE
        binding.dismissButton.visibility = if (adFree) View.GONE else View.VISIBLE
        binding.continueButton.visibility = if (adFree) View.VISIBLE else View.GONE
        // Re-enables the buttons that showProgress disabled.
        binding.purchaseButton.isEnabled = true
        binding.restoreButton.isEnabled = true
        // With a price the label is the price format filled with the controller's string; until
        // the price is known, the plain label.
        binding.purchaseButton.text = billingController.price
            ?.let { context.getString(R.string.why_ads_purchase_price, it) }
            ?: context.getString(R.string.why_ads_purchase)
        binding.errorText.text = errorMessage
        // The error is shown only when a non-empty message was kept.
        binding.errorText.visibility = if (errorMessage.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /** A purchase or restore is under way: its buttons wait. */
    fun showProgress() {
        binding.progress.visibility = View.VISIBLE
        binding.purchaseButton.isEnabled = false
        binding.restoreButton.isEnabled = false
        // Hides the error but keeps errorMessage, so the next updateView shows it again.
        binding.errorText.visibility = View.GONE
    }

    fun showNoNetwork() = showProblem(R.string.why_ads_no_network)

    fun showBillingUnavailable() = showProblem(R.string.why_ads_billing_unavailable)

    fun showRetryState() = showProblem(R.string.why_ads_connection_lost)

    /** Kept for the next [updateView]. */
    fun setErrorMessage(message: String) {
        errorMessage = message
    }

    fun resetPurchaseState() {
        errorMessage = null
    }

    /**
     * Shows the problem's fixed message without touching errorMessage, and hides purchase and
     * restore so only retry remains; dismiss and continue keep their visibility.
     */
    private fun showProblem(@StringRes message: Int) {
        binding.progress.visibility = View.GONE
        binding.purchaseButton.visibility = View.GONE
        binding.restoreButton.visibility = View.GONE
        binding.errorText.setText(message)
        binding.errorText.visibility = View.VISIBLE
        binding.retryButton.visibility = View.VISIBLE
    }
}
