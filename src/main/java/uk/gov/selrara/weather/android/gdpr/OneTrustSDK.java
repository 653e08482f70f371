package uk.gov.selrara.weather.android.gdpr;

import analytics.Analytics;
import analytics.EventLogger;
import consent.ClarityTracker;
import consent.PerformanceTracker;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.amazonaws.util.IOUtils;
import com.onetrust.otpublishers.headless.Public.DataModel.OTSdkParams;
import com.onetrust.otpublishers.headless.Public.DataModel.OTUXParams;
import com.onetrust.otpublishers.headless.Public.OTCallback;
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK;
import com.onetrust.otpublishers.headless.Public.Response.OTResponse;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

import logging.AppLogger;

import uk.gov.selrara.weather.android.SelraRaApplication;
import uk.gov.selrara.weather.android.R;

/**
 * Methods for using OneTrust consent management SDK.
 */
public class OneTrustSDK {

    /**
     * Single listener per instance, so setOnClosed replaces any earlier callback rather than
     * queuing it.
     */
    private final ConsentEventListener consentEventListener;
    private final Context context = SelraRaApplication.getAppContext();
    private final OTPublishersHeadlessSDK sdk;

    /**
     * Flag which signals whether OneTrust has been initialised (and shown) yet.
     */
    private static boolean otInitialised;

    public OneTrustSDK(Analytics analytics, EventLogger crashlytics, PerformanceTracker performance,
                       ClarityTracker clarity) {
        // The checkers are passed in analytics, crashlytics, performance, clarity order, which is
        // the order they are refreshed.
        consentEventListener = new ConsentEventListener(context, analytics, crashlytics, performance, clarity);
        sdk = new OTPublishersHeadlessSDK(context);
        sdk.addEventListener(consentEventListener);
    }

    private JSONObject uxParams() {
        // Any read or parse failure becomes an unchecked exception; thrown inside the single's
        // create block it reaches the emitter as an error. The stream is closed either way.
        try (InputStream stream = context.getResources().openRawResource(R.raw.otuxparams)) {
            return new JSONObject(IOUtils.toString(stream));
        } catch (IOException | JSONException problem) {
            throw new RuntimeException(problem);
        }
    }

    /**
     * @return details of various CMP categories/purposes.
     */
    public JSONObject getDomainInfo() {
        return sdk.getDomainInfo();
    }

    public boolean hasBannerEverBeenShown() {
        // The SDK returns a count, so any value above zero means shown at least once.
        return sdk.isBannerShown(context) > 0;
    }

    /**
     * Initialises OneTrust SDK.
     * <p>
     * Note: this does not show the banner; this is left to the containing Activity to do.
     * <p>
     * If OneTrust has already been initialised, this returns an empty optional.
     *
     * @return a single which will provide a {@link Consumer} which can be invoked to show the banner for a given
     * Activity, or empty if OneTrust is already initialised.
     */
    public Optional<Single<Consumer<AppCompatActivity>>> init() {
        if (otInitialised) {
            return Optional.empty();
        }
        // Nothing starts until subscribed; each subscription calls startSDK again.
        return Optional.of(Single.<Consumer<AppCompatActivity>>create(emitter ->
                sdk.startSDK("cdn-ukwest.onetrust.com",
                        "YOUR_ONETRUST_APP_ID", "EN",
                        OTSdkParams.SdkParamsBuilder.newInstance()
                                .setOTCountryCode("GB")
                                .setAPIVersion("202408.1.0")
                                .setOTUXParams(OTUXParams.OTUXParamsBuilder.newInstance().setUXParams(uxParams()).build())
                                .build(),
                        new OTCallback() {

                            // Errors fail the single; retryWhen below then resubscribes after 10
                            // seconds, with no limit on attempts.
                            @Override
                            public void onFailure(OTResponse otResponse) {
                                AppLogger.error("Failed to init one trust: %s", otResponse);
                                emitter.onError(new RuntimeException(otResponse.toString()));
                            }

                            @Override
                            public void onSuccess(OTResponse otResponse) {
                                AppLogger.debug("OneTrust initialised successfully");
                                // The flag is only set when the consumer runs, not on success, so
                                // a resumed screen may subscribe again until then; the check
                                // inside stops a second caller from opening the banner twice.
                                emitter.onSuccess(activity -> {
                                    if (otInitialised) {
                                        return;
                                    }
                                    otInitialised = true;
                                    // Marked initialised even when no banner is needed, so init
                                    // returns empty afterwards either way.
                                    if (sdk.shouldShowBanner()) {
                                        AppLogger.debug("Opening OneTrust banner");
                                        sdk.showBannerUI(activity);
                                    }
                                });
                            }
                        })
        ).retryWhen(errors -> errors.flatMap(error -> Flowable.timer(10, TimeUnit.SECONDS))));
    }

    /**
     * Opens the user consent banner, which should then be shown.
     *
     * @param activity to show the banner for.
     */
    public void openBanner(AppCompatActivity activity) {
        // Setting the flag stops a later init from also opening the banner automatically.
        otInitialised = true;
        sdk.showBannerUI(activity);
    }

    /**
     * Sets a Runnable to invoke once when all OneTrust views have been dismissed.
     *
     * @param onClosed the Runnable to invoke
     */
    public void setOnClosed(Runnable onClosed) {
        consentEventListener.setOnClosed(onClosed);
    }
}
