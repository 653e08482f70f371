/*
 * Static setters for WhyAdsActivity's billing controller, settings store and presenter; each
 * stores its argument as is and checks nothing, so they may run in any order, but a field stays
 * unset until its own setter runs.
 */
package uk.gov.selrara.weather.android.controllers.settings.billing;

import preferences.PreferencesManager;
import uk.gov.selrara.weather.android.billing.BillingController;
import uk.gov.selrara.weather.android.ui.settings.billing.WhyAdsPresenter;

/** Sets WhyAdsActivity's package-private @Inject fields, as Dagger's generated injector would. */
public final class WhyAdsActivity_MembersInjector {

    /**
     * Never instantiated; only the static setters are called.
     */
    private WhyAdsActivity_MembersInjector() {
    }

    public static void injectBillingController(WhyAdsActivity instance, BillingController billingController) {
        instance.billingController = billingController;
    }

    public static void injectSettingsStore(WhyAdsActivity instance, PreferencesManager settingsStore) {
        instance.settingsStore = settingsStore;
    }

    public static void injectPresenter(WhyAdsActivity instance, WhyAdsPresenter presenter) {
        instance.presenter = presenter;
    }
}
