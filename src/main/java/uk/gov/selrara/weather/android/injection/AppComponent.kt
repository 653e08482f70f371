package uk.gov.selrara.weather.android.injection

import analytics.Analytics
import analytics.EventLogger
import consent.ClarityTracker
import consent.ConsentChecker
import consent.PerformanceTracker
import java.io.File
import okhttp3.Cache
import okhttp3.OkHttpClient
import preferences.PreferencesManager
import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.gdpr.CmpLaunchingActivity_MembersInjector
import uk.gov.selrara.weather.android.gdpr.OneTrustSDK_Factory
import uk.gov.selrara.weather.android.gdpr.PrivacyPolicyActivity
import uk.gov.selrara.weather.android.notifications.PinpointManager
import uk.gov.selrara.weather.android.tabnav.TabNavActivity

/**
 * The app's object graph, written by hand: it builds each shared object once.
 */
class AppComponent(val application: SelraRaApplication) {

    val eventLogger: EventLogger by lazy { EventLogger() }

    val analytics: Analytics by lazy { Analytics() }

    val performanceTracker: PerformanceTracker by lazy { PerformanceTracker() }

    val clarityTracker: ClarityTracker by lazy { ClarityTracker() }

    /** The services whose collection follows consent, in the order OneTrustSDK refreshes them. */
    val consentCheckers: List<ConsentChecker>
        get() = listOf(analytics, eventLogger, performanceTracker, clarityTracker)

    val preferencesManager: PreferencesManager by lazy { PreferencesManager(application) }

    /** The one HTTP client of the app, with a disk cache. */
    val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder().cache(Cache(File(application.cacheDir, "http"), 10L * 1024 * 1024)).build()
    }

    val pinpointManager: PinpointManager by lazy { PinpointManager(preferencesManager) }

    // Unscoped as in the generated code: every injection gets a new OneTrustSDK.
    private val oneTrustSDKFactory =
        OneTrustSDK_Factory.create({ analytics }, { eventLogger }, { performanceTracker }, { clarityTracker })

    private val cmpLaunchingInjector = CmpLaunchingActivity_MembersInjector.create(oneTrustSDKFactory)

    fun inject(activity: TabNavActivity) = cmpLaunchingInjector.injectMembers(activity)

    fun inject(activity: PrivacyPolicyActivity) = cmpLaunchingInjector.injectMembers(activity)
}
