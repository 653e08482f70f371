/*
 * A forecast card that shows one day's pollen level and hosts an ad view. bindPollen must run
 * first, because it stores the binding that loadAds and setManagePollenAlertsOnClickListener
 * dereference without a null check. loadAds makes one AdEventListener both the ad and app-event
 * listener and loads an initial request with no callback. Each custom target the listener reports
 * then triggers a new request that carries its callback. Detaching from the window clears both
 * listeners.
 */
package uk.gov.selrara.weather.android.ui.forecast;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;

import uk.gov.selrara.weather.android.ads.AdEventListener;
import uk.gov.selrara.weather.android.ads.AdLoader;
import uk.gov.selrara.weather.android.databinding.PollenCardBinding;
import uk.gov.selrara.weather.android.model.MetLocation;
import uk.gov.selrara.weather.android.model.ads.ForecastAdData;
import uk.gov.selrara.weather.android.model.day.ForecastDay;

public class ForecastPollenCardView extends ForecastCardView {

    /**
     * Null until bindPollen is called; only onDetachedFromWindow guards against that.
     */
    PollenCardBinding binding;
    /**
     * Set by loadAds and never reset here, so once true it stays true for this view.
     */
    private boolean adsRequested;

    public ForecastPollenCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads the ad request into the pollen ad view. */
    private void loadAdRequest(final AdManagerAdRequest adManagerRequest) {
        binding.adView.loadAd(adManagerRequest);
    }

    private void requestAd(MetLocation metLocation, ForecastAdData adData,
                           AdEventListener.CustomTarget callback) {
        // Re-request path: the callback from the listener's custom target is passed on, and the
        // built request is loaded through loadAdRequest.
        AdLoader.buildAdRequest(metLocation, adData, callback,
            this::loadAdRequest);
    }

    /** Loads the initial ad request into the pollen ad view. */
    private void loadInitialAdRequest(final AdManagerAdRequest adManagerRequest) {
        binding.adView.loadAd(adManagerRequest);
    }

    boolean isAdsRequested() {
        return adsRequested;
    }

    void loadAds(MetLocation metLocation, ForecastAdData adData) {
        // Set before any ad work, so isAdsRequested reports true even if a later step throws.
        adsRequested = true;

        final AdEventListener pollenAdListener = new AdEventListener();

        binding.adView.setVisibility(View.VISIBLE);
        binding.adView.setAdListener(pollenAdListener);
        binding.adView.setAppEventListener(pollenAdListener);

        pollenAdListener.setOnCustomTargetListener(
            (adLoadCallback) -> requestAd(metLocation, adData, adLoadCallback));

        // Load the initial ad request without a callback.
        AdLoader.buildAdRequest(metLocation, adData, null,
            this::loadInitialAdRequest);
    }

    /**
     * Sets up the pollen card display with the supplied forecast day pollen info
     * @param binding The card view binding to render
     * @param forecastDay the ForecastDay containing the pollen info to display
     */
    void bindPollen(PollenCardBinding binding, ForecastDay forecastDay) {
        this.binding = binding;

        // A day without pollen clears the indicator, accessibility text, info button and card
        // click listener, so nothing from a previous bind stays on screen.
        if (!forecastDay.hasPollen()) {
            binding.pollenIndicator.reset();
            setContentDescription(null);
            setInfoButtonVisible(false);
            setOnClickListener(null);
            return;
        }

        String dailyPollenIndex = forecastDay.getPollenLevel();
        String dailyPollenDescription = forecastDay.getPollenDescription();


        binding.pollenIndicator.setIndicatorValue(dailyPollenIndex);

        // The card's accessibility text is whatever the indicator returns for the label "Pollen
        // allergy".
        String contentDescription =
                binding.pollenIndicator.describeLevel("Pollen allergy");
        setContentDescription(contentDescription);

        // A null or empty description hides the info button and removes the indicator's click
        // listener. A non-empty one shows the button but leaves any existing listener unchanged.
        if (TextUtils.isEmpty(dailyPollenDescription)) {
            setInfoButtonVisible(false);
            binding.pollenIndicator.setOnClickListener(null);
        } else {
            setInfoButtonVisible(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detach the ad listeners.
        if (binding != null && binding.adView != null) {
            binding.adView.setAdListener(null);
            binding.adView.setAppEventListener(null);
        }
    }

    void setManagePollenAlertsOnClickListener(OnClickListener listener) {
        // A null listener hides the manage-alerts button as GONE, so it takes no layout space; any
        // other listener shows the button.
        int visibility = listener == null ? View.GONE : View.VISIBLE;
        binding.manageAlertsButton.setVisibility(visibility);
        binding.manageAlertsButton.setOnClickListener(listener);
    }
}
