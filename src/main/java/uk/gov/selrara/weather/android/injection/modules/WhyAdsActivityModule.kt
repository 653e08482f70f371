/*
 * Wires the remove-ads page by hand. The module makes a billing controller and a presenter that
 * drives the page through its WhyAdsView. The component sets both on the page, along with the
 * preferences store, after the fields of its CmpLaunchingActivity base.
 */
package uk.gov.selrara.weather.android.injection.modules

import android.app.Activity
import dagger.MembersInjector
import preferences.PreferencesManager
import uk.gov.selrara.weather.android.billing.BillingController
import uk.gov.selrara.weather.android.controllers.settings.billing.WhyAdsActivity
import uk.gov.selrara.weather.android.controllers.settings.billing.WhyAdsActivity_MembersInjector
import uk.gov.selrara.weather.android.controllers.settings.billing.WhyAdsView
import uk.gov.selrara.weather.android.gdpr.CmpLaunchingActivity
import uk.gov.selrara.weather.android.ui.settings.billing.WhyAdsPresenter

/** What the remove-ads page needs: its own store connection and the presenter drawing it. */
class WhyAdsActivityModule(private val activity: Activity, private val view: WhyAdsView) {

    /**
     * Each call makes a new controller on the page's activity.
     */
    fun provideBillingController(preferencesManager: PreferencesManager) = BillingController(activity, preferencesManager)

    fun provideWhyAdsPresenter(billingController: BillingController, preferencesManager: PreferencesManager) =
        WhyAdsPresenter(view, billingController, preferencesManager)
}

/** The graph of one remove-ads page (AppComponent.plus(WhyAdsActivityModule)). */
class WhyAdsActivityComponent(
    private val module: WhyAdsActivityModule,
    private val preferencesManager: PreferencesManager,
    private val cmpLaunchingInjector: MembersInjector<CmpLaunchingActivity>
) {
    fun inject(activity: WhyAdsActivity) {
        cmpLaunchingInjector.injectMembers(activity)
        // Made once per inject and passed both to the page and to the presenter, so the two work
        // with the same controller; a second provideBillingController call would give each its
        // own.
        val billingController = module.provideBillingController(preferencesManager)
        WhyAdsActivity_MembersInjector.injectBillingController(activity, billingController)
        WhyAdsActivity_MembersInjector.injectSettingsStore(activity, preferencesManager)
        WhyAdsActivity_MembersInjector.injectPresenter(
            activity, module.provideWhyAdsPresenter(billingController, preferencesManager)
        )
    }
}
