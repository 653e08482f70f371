/*
 * Base activity that connects each resume to the consent SDK's initialiser and hands itself to the
 * callback it emits, so the banner can open over this screen. Subscriptions are dropped on pause.
 * The SDK field must be injected before onResume runs.
 */
package uk.gov.selrara.weather.android.gdpr;

import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.disposables.CompositeDisposable;

import logging.AppLogger;

public abstract class CmpLaunchingActivity extends AppCompatActivity {

    OneTrustSDK oneTrustSDK;
    private final CompositeDisposable disposables = new CompositeDisposable();

    protected OneTrustSDK getOneTrustSDK() {
        return oneTrustSDK;
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLogger.debug("Clearing subscriptions");
        // Uses clear rather than dispose so the same container can accept new subscriptions on the
        // next resume.
        disposables.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLogger.debug("Subscribing to OneTrust initialiser");
        // When consent is already initialised, init returns empty and nothing is subscribed.
        oneTrustSDK.init().ifPresent(single ->
                disposables.add(single.subscribe(openBannerUi -> openBannerUi.accept(this)))
        );
    }

    public void setOnClosed(Runnable onClosed) {
        oneTrustSDK.setOnClosed(onClosed);
    }
}
