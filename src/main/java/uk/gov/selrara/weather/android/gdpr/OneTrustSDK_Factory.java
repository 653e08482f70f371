/*
 * Dagger factory that builds the consent SDK wrapper from four providers. Each get call pulls one
 * value from every provider and passes them to the constructor in analytics, event logger,
 * performance, clarity order. Every call therefore makes a new wrapper, which creates its own
 * headless SDK and registers a fresh event listener on it.
 */
package uk.gov.selrara.weather.android.gdpr;

import analytics.Analytics;
import analytics.EventLogger;
import consent.ClarityTracker;
import consent.PerformanceTracker;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class OneTrustSDK_Factory implements Factory<OneTrustSDK> {
    private final Provider<ClarityTracker> clarityProvider;
    private final Provider<EventLogger> crashlyticsProvider;
    private final Provider<PerformanceTracker> performanceProvider;
    private final Provider<Analytics> analyticsProvider;

    /**
     * Parameters arrive in a different order from the field declarations, but each field is
     * assigned by name, so the declaration order has no effect.
     */
    public OneTrustSDK_Factory(Provider<Analytics> analyticsProvider, Provider<EventLogger> crashlyticsProvider, Provider<PerformanceTracker> performanceProvider, Provider<ClarityTracker> clarityProvider) {
        this.analyticsProvider = analyticsProvider;
        this.crashlyticsProvider = crashlyticsProvider;
        this.performanceProvider = performanceProvider;
        this.clarityProvider = clarityProvider;
    }

    public static OneTrustSDK_Factory create(Provider<Analytics> analyticsProvider, Provider<EventLogger> crashlyticsProvider, Provider<PerformanceTracker> performanceProvider, Provider<ClarityTracker> clarityProvider) {
        return new OneTrustSDK_Factory(analyticsProvider, crashlyticsProvider, performanceProvider, clarityProvider);
    }

    /**
     * Static path for building a wrapper from values that have already been resolved, without
     * going through providers.
     */
    public static OneTrustSDK newInstance(Analytics analytics, EventLogger eventLogger, PerformanceTracker performanceTracker, ClarityTracker clarityTracker) {
        return new OneTrustSDK(analytics, eventLogger, performanceTracker, clarityTracker);
    }

    @Override
    public OneTrustSDK get() {
        // Providers are queried in constructor-parameter order on every call; nothing is cached
        // between calls.
        return newInstance(this.analyticsProvider.get(), this.crashlyticsProvider.get(), this.performanceProvider.get(), this.clarityProvider.get());
    }
}
