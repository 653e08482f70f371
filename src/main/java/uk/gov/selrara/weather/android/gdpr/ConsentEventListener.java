/*
 * Listener registered with the OneTrust headless SDK that reacts to its consent UI events. Every
 * choice, consent-change or hide event clears the shared consent cache and then re-runs each
 * checker with the stored context. Show events only log. When all SDK views are dismissed, a
 * one-shot close callback set through setOnClosed runs and is then discarded.
 */
package uk.gov.selrara.weather.android.gdpr;

import consent.ConsentChecker;

import android.content.Context;

import com.onetrust.otpublishers.headless.Public.OTEventListener;
import com.onetrust.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason;

import logging.AppLogger;

public class ConsentEventListener extends OTEventListener {

    private final Context context;
    /**
     * Checkers supplied as varargs at construction; with none supplied, updating consent only
     * clears the cache.
     */
    private final ConsentChecker[] checkers;

    private Runnable onClosed;

    public ConsentEventListener(Context context, ConsentChecker ... checkers) {
        this.context = context;
        this.checkers = checkers;
    }

    /**
     * The cache is cleared first, then each checker is called with the context in the order it was
     * passed to the constructor.
     */
    private void updateConsent() {
        ConsentStatusKt.clearConsentCache();
        for (ConsentChecker checker : checkers) {
            checker.check(context);
        }
    }

    @Override public void allSDKViewsDismissed(String dismissedUIType) {
        AppLogger.debug("allSDKViewsDismissed");
        // The callback runs at most once per setOnClosed call because it is nulled right after
        // running; later dismissals do nothing until a new one is set.
        if (onClosed != null) {
            onClosed.run();
            onClosed = null;
        }
    }


    @Override public void onBannerClickedAcceptAll() {
        AppLogger.debug("onBannerClickedAcceptAll");
        updateConsent();
    }

    @Override public void onBannerClickedRejectAll() {
        AppLogger.debug("onBannerClickedRejectAll");
        updateConsent();
    }


    @Override public void onHideBanner() {
        AppLogger.debug("onHideBanner");
        updateConsent();
    }

    @Override public void onHidePreferenceCenter() {
        AppLogger.debug("onHidePreferenceCenter");
        updateConsent();
    }

    @Override public void onHideVendorList() {
        AppLogger.debug("onHideVendorList");
        updateConsent();
    }

    @Override public void onPreferenceCenterAcceptAll() {
        AppLogger.debug("onPreferenceCenterAcceptAll");
        updateConsent();
    }

    @Override public void onPreferenceCenterConfirmChoices() {
        AppLogger.debug("onPreferenceCenterConfirmChoices");
        updateConsent();
    }

    /**
     * The id and status are only logged; consent is re-read in full rather than updated for this
     * one purpose.
     */
    @Override public void onPreferenceCenterPurposeConsentChanged(String id, int status) {
        AppLogger.debug("onPreferenceCenterPurposeConsentChanged: %s, %d", id, status);
        updateConsent();
    }

    @Override public void onPreferenceCenterPurposeLegitimateInterestChanged(String id, int status) {
        AppLogger.debug("onPreferenceCenterPurposeLegitimateInterestChanged: %s, %d", id, status);
        updateConsent();
    }

    @Override public void onPreferenceCenterRejectAll() {
        AppLogger.debug("onPreferenceCenterRejectAll");
        updateConsent();
    }


    /**
     * Showing a view only logs and leaves consent state untouched.
     */
    @Override public void onShowBanner(OTUIDisplayReason otuiDisplayReason) {
        AppLogger.debug("onShowBanner");
    }

    @Override public void onShowPreferenceCenter(OTUIDisplayReason otuiDisplayReason) {
        AppLogger.debug("onShowPreferenceCenter");
    }

    @Override public void onShowVendorList() {
        AppLogger.debug("onShowVendorList");
    }

    @Override public void onVendorConfirmChoices() {
        AppLogger.debug("onVendorConfirmChoices");
        updateConsent();
    }

    @Override public void onVendorListVendorConsentChanged(String id, int status) {
        AppLogger.debug("onVendorListVendorConsentChanged: %s, %d", id, status);
        updateConsent();
    }

    @Override public void onVendorListVendorLegitimateInterestChanged(String id, int status) {
        AppLogger.debug("onVendorListVendorLegitimateInterestChanged: %s, %d", id, status);
        updateConsent();
    }


    /**
     * Replaces any pending callback, and passing null cancels it; it is read and cleared only in
     * allSDKViewsDismissed.
     */
    public void setOnClosed(Runnable onClosed) {
        this.onClosed = onClosed;
    }
}
