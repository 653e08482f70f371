/*
 * Member injector that fills a consent-launching activity's package-visible SDK field from a
 * provider. It writes the field directly, which is why the field isn't private.
 */
package uk.gov.selrara.weather.android.gdpr;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CmpLaunchingActivity_MembersInjector implements MembersInjector<CmpLaunchingActivity> {
    private final Provider<OneTrustSDK> oneTrustSDKProvider;

    public CmpLaunchingActivity_MembersInjector(Provider<OneTrustSDK> oneTrustSDKProvider) {
        this.oneTrustSDKProvider = oneTrustSDKProvider;
    }

    public static MembersInjector<CmpLaunchingActivity> create(Provider<OneTrustSDK> oneTrustSDKProvider) {
        return new CmpLaunchingActivity_MembersInjector(oneTrustSDKProvider);
    }

    public static void injectOneTrustSDK(CmpLaunchingActivity cmpLaunchingActivity, OneTrustSDK oneTrustSDK) {
        cmpLaunchingActivity.oneTrustSDK = oneTrustSDK;
    }

    @Override
    public void injectMembers(CmpLaunchingActivity cmpLaunchingActivity) {
        // Asks the provider on every call, so whether activities share one SDK instance depends on
        // how the provider is bound.
        injectOneTrustSDK(cmpLaunchingActivity, this.oneTrustSDKProvider.get());
    }
}
