/*
 * Builds the app's shared objects as lazy properties, each made on first read and reused after
 * that; the inject methods copy them into screens and fragments, and the factory methods pass them
 * to per-screen components. Every network service is made from the one HTTP client and the one
 * Gson, so they share the cache and the host override. Consent screens go through one members
 * injector, whose OneTrustSDK factory makes a new object for each injection from the same four
 * trackers that consentCheckers lists.
 */
package uk.gov.selrara.weather.android.injection

import uk.gov.selrara.weather.android.controllers.forecast.indicatorInfo.TemperatureInfoActivity
import uk.gov.selrara.weather.android.ui.edit.EditActivity
import uk.gov.selrara.weather.android.controllers.forecast.indicatorInfo.detail.DetailInfoActivity
import uk.gov.selrara.weather.android.controllers.forecast.indicatorInfo.pollution.PollutionInfoActivity
import uk.gov.selrara.weather.android.controllers.forecast.indicatorInfo.uv.UvInfoActivity
import uk.gov.selrara.weather.android.controllers.forecast.indicatorInfo.wind.BeachWindInfoActivity
import uk.gov.selrara.weather.android.controllers.forecast.indicatorInfo.wind.WindInfoActivity
import uk.gov.selrara.weather.android.ui.forecast.LongRangeActivity
import uk.gov.selrara.weather.android.ui.forecast.LongRangeInfoActivity
import analytics.Analytics
import analytics.AnalyticsTracker
import api.BaseApi
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import analytics.EventLogger
import consent.ClarityTracker
import consent.ConsentChecker
import consent.PerformanceTracker
import forecast.ForecastDaysCallback
import java.io.File
import okhttp3.Cache
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import preferences.PreferencesManager
import services.ForecastService
import services.WarningsResponse
import settings.UserSettings
import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.controllers.notifications.warnings.NotificationWarningComponent
import uk.gov.selrara.weather.android.controllers.warnings.SingleWarningDetailsComponent
import uk.gov.selrara.weather.android.controllers.warnings.WarningCancelledComponent
import uk.gov.selrara.weather.android.controllers.warnings.WarningCentreComponent
import uk.gov.selrara.weather.android.gdpr.CmpLaunchingActivity
import uk.gov.selrara.weather.android.gdpr.CmpLaunchingActivity_MembersInjector
import uk.gov.selrara.weather.android.gdpr.OneTrustSDK_Factory
import uk.gov.selrara.weather.android.gdpr.PrivacyPolicyActivity
import uk.gov.selrara.weather.android.injection.modules.NotificationWarningModule
import uk.gov.selrara.weather.android.injection.modules.PollenInfoModule
import uk.gov.selrara.weather.android.controllers.forecast.indicatorInfo.pollen.PollenInfoComponent
import uk.gov.selrara.weather.android.injection.modules.SingleWarningDetailsModule
import uk.gov.selrara.weather.android.injection.modules.WarningCancelledModule
import uk.gov.selrara.weather.android.injection.modules.WarningCentreModule
import uk.gov.selrara.weather.android.acknowledgements.AcknowledgementsActivity
import uk.gov.selrara.weather.android.controllers.settings.DebugActivity
import uk.gov.selrara.weather.android.controllers.settings.notifications.SettingsNotificationsActivity
import uk.gov.selrara.weather.android.controllers.settings.notifications.alerts.NotificationAlertsActivity
import uk.gov.selrara.weather.android.injection.modules.SettingsComponent
import uk.gov.selrara.weather.android.injection.modules.SettingsCustomiseComponent
import uk.gov.selrara.weather.android.injection.modules.SettingsCustomiseModule
import uk.gov.selrara.weather.android.injection.modules.SettingsModule
import modules.PollenAlertsComponent
import modules.PollenAlertsModule
import modules.WarningAlertsComponent
import modules.WarningAlertsModule
import uk.gov.selrara.weather.android.injection.modules.SearchModule
import uk.gov.selrara.weather.android.injection.modules.WhyAdsActivityComponent
import uk.gov.selrara.weather.android.injection.modules.WhyAdsActivityModule
import uk.gov.selrara.weather.android.injection.modules.WidgetModule
import uk.gov.selrara.weather.android.tabnav.weathermap.WeatherLegendInfoActivity
import uk.gov.selrara.weather.android.tabnav.weathermap.WeatherMapFragment
import uk.gov.selrara.weather.android.model.DailySnapshot
import uk.gov.selrara.weather.android.model.HourlySnapshot
import uk.gov.selrara.weather.android.model.MetLocation
import uk.gov.selrara.weather.android.model.regional.RegionalForecast
import uk.gov.selrara.weather.android.model.warnings.Warnings
import uk.gov.selrara.weather.android.network.ServiceFactory
import uk.gov.selrara.weather.android.network.deserialiser.DailySnapshotTypeAdapter
import uk.gov.selrara.weather.android.network.deserialiser.HourlySnapshotTypeAdapter
import uk.gov.selrara.weather.android.network.deserialiser.RegionalForecastTypeAdapter
import uk.gov.selrara.weather.android.network.deserialiser.SearchTypeAdapter
import uk.gov.selrara.weather.android.network.deserialiser.WarningTypeAdapter
import uk.gov.selrara.weather.android.notifications.NotificationsManager
import uk.gov.selrara.weather.android.notifications.PinpointManager
import uk.gov.selrara.weather.android.persistence.widget.WidgetPreferences
import uk.gov.selrara.weather.android.tabnav.TabNavActivity
import uk.gov.selrara.weather.android.tabnav.warningsmap.WarningsMapFragment
import warningdata.WarningTimeSteps
import videolist.VideosApi
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import io.reactivex.Observable
import uk.gov.selrara.weather.android.tabnav.weather.WeatherFragment
import uk.gov.selrara.weather.android.takeover.Takeover

/**
 * The app's object graph, written by hand: it builds each shared object once.
 */
class AppComponent(val application: SelraRaApplication) {

    /**
     * Kotlin's lazy is synchronized by default, so concurrent first reads still make one logger;
     * it also serves as the error reporter of the pollen and weather screens.
     */
    val eventLogger: EventLogger by lazy { EventLogger() }

    /**
     * Analytics, the event logger and the performance and Clarity trackers are one instance each,
     * shared by consentCheckers and the OneTrustSDK factory.
     */
    val analytics: Analytics by lazy { Analytics() }

    val analyticsTracker: AnalyticsTracker by lazy { AnalyticsTracker(application) }

    val performanceTracker: PerformanceTracker by lazy { PerformanceTracker() }

    val clarityTracker: ClarityTracker by lazy { ClarityTracker() }

    /** The services whose collection follows consent, in the order OneTrustSDK refreshes them. */
    val consentCheckers: List<ConsentChecker>
        get() = listOf(analytics, eventLogger, performanceTracker, clarityTracker)

    /**
     * The one PreferencesManager: the pollen repository, the map screens, settings, alerts and the
     * pinpoint manager all get this instance.
     */
    val preferencesManager: PreferencesManager by lazy { PreferencesManager(application) }

    val userSettings: UserSettings by lazy { UserSettings(application) }

    /**
     * The one HTTP client of the app, with a disk cache. The setting [API_URL_PROPERTY], read here
     * alone, sends every request to that host instead of the one its service names (a server on
     * this machine); unset, the services' own hosts stand.
     */
    val okHttpClient: OkHttpClient by lazy {
        // The disk cache sits in the app's cache dir under "http" and is capped at 10L * 1024 *
        // 1024 = 10,485,760 bytes; the long literal keeps the product a Long.
        val builder = OkHttpClient.Builder().cache(Cache(File(application.cacheDir, "http"), 10L * 1024 * 1024))
        // The property is read once, when the client is first built, so setting it later has no
        // effect; toHttpUrl throws IllegalArgumentException on a value it can't parse, which fails
        // that first build.
        System.getProperty(API_URL_PROPERTY)?.toHttpUrl()?.let { host ->
            builder.addInterceptor { chain ->
                val url = chain.request().url.newBuilder().scheme(host.scheme).host(host.host).port(host.port).build()
                // Only the scheme, host and port change; the path and query stay, so a request for
                // /forecast?x=1 goes to the same path and query on the set host.
                chain.proceed(chain.request().newBuilder().url(url).build())
            }
        }
        // The build runs after the optional interceptor is added, so without the property the
        // client has only the cache.
        builder.build()
    }

    /** Gson with the type adapters of the API's answers. */
    val gson: Gson by lazy {
        // The search adapter is keyed to the parameterized type List<MetLocation>, so Gson uses it
        // only when asked for exactly that type, not for a raw List.
        GsonBuilder()
            .registerTypeAdapter(TypeToken.getParameterized(List::class.java, MetLocation::class.java).type, SearchTypeAdapter())
            .registerTypeAdapter(Warnings::class.java, WarningTypeAdapter())
            .registerTypeAdapter(HourlySnapshot::class.java, HourlySnapshotTypeAdapter())
            .registerTypeAdapter(DailySnapshot::class.java, DailySnapshotTypeAdapter())
            .registerTypeAdapter(RegionalForecast::class.java, RegionalForecastTypeAdapter())
            .create()
    }

    /**
     * Each service gets its own base URL but the same client and Gson, so the cache and the host
     * override hold for all four.
     */
    val baseApi: BaseApi by lazy { ServiceFactory.create(okHttpClient, BaseApi.BASE_URL, BaseApi::class.java, gson) }

    val forecastService: ForecastService by lazy {
        ServiceFactory.create(okHttpClient, ForecastService.BASE_URL, ForecastService::class.java, gson)
    }

    val warningsService: WarningsResponse by lazy {
        ServiceFactory.create(okHttpClient, WarningsResponse.BASE_URL, WarningsResponse::class.java, gson)
    }

    val videosApi: VideosApi by lazy { ServiceFactory.create(okHttpClient, VideosApi.BASE_URL, VideosApi::class.java, gson) }

    /**
     * Reading it first also builds preferencesManager if that has not been made yet.
     */
    val pinpointManager: PinpointManager by lazy { PinpointManager(preferencesManager) }

    /** The warnings last loaded and their rules. */
    val warningTimeSteps: WarningTimeSteps by lazy { WarningTimeSteps() }

    /**
     * Handed to the notification settings and alerts screens along with the shared preferences.
     */
    val notificationsManager: NotificationsManager by lazy { NotificationsManager(application) }

    val widgetPreferences: WidgetPreferences by lazy { WidgetPreferences(application) }

    // Unscoped: every injection gets a new OneTrustSDK.
    private val oneTrustSDKFactory =
        OneTrustSDK_Factory.create({ analytics }, { eventLogger }, { performanceTracker }, { clarityTracker })

    /**
     * One injector for all consent screens; since oneTrustSDKFactory is unscoped, each
     * injectMembers call gets a fresh OneTrustSDK while the trackers behind it stay shared.
     */
    private val cmpLaunchingInjector = CmpLaunchingActivity_MembersInjector.create(oneTrustSDKFactory)

    /**
     * These screens need only the consent members.
     */
    fun inject(activity: TabNavActivity) = cmpLaunchingInjector.injectMembers(activity)

    fun inject(activity: EditActivity) = cmpLaunchingInjector.injectMembers(activity)

    fun inject(activity: PrivacyPolicyActivity) = cmpLaunchingInjector.injectMembers(activity)

    /** Sets what every screen behind the consent banner needs. */
    fun injectConsent(activity: CmpLaunchingActivity) = cmpLaunchingInjector.injectMembers(activity)

    /**
     * The map settings come from the one shared PreferencesManager.
     */
    fun inject(fragment: WeatherMapFragment) {
        fragment.mapSettings = preferencesManager
    }

    /**
     * The legend screen reads the same preferences as the map.
     */
    fun inject(activity: WeatherLegendInfoActivity) {
        activity.preferencesManager = preferencesManager
    }

    fun inject(fragment: WarningsMapFragment) {
        fragment.preferencesManager = preferencesManager
        // A new ForecastDaysCallback on each call, made from the app's resources; the preferences
        // are shared.
        fragment.iconProvider = ForecastDaysCallback(application.resources)
    }

    /** The takeover set in remote config ("takeover", JSON), if any. */
    val takeovers: Observable<Takeover>
        get() = Observable.fromCallable { FirebaseRemoteConfig.getInstance().getString(TAKEOVER_KEY) }
            .filter { it.isNotEmpty() }.map { gson.fromJson(it, Takeover::class.java) }

    fun inject(fragment: WeatherFragment) {
        // Each read of takeovers makes a new Observable, and each subscription reads remote config
        // again: an empty value completes with no item, and JSON that Gson can't parse ends in
        // onError.
        fragment.takeoverObservable = takeovers
        fragment.errorReporter = eventLogger
        fragment.userPreferences = preferencesManager
        // The forecast service is set directly as the site repository.
        fragment.siteRepository = forecastService
    }

    /**
     * Each factory call builds a new component holding the given module; none is cached here.
     */
    fun warningCentreComponent(module: WarningCentreModule) = WarningCentreComponent(module)

    fun singleWarningDetailsComponent(module: SingleWarningDetailsModule) = SingleWarningDetailsComponent(this, module)

    fun warningCancelledComponent(module: WarningCancelledModule) = WarningCancelledComponent(this)

    /**
     * Each with... call returns a new component bound to this graph and the given module.
     */
    fun withNotificationWarningModule(module: NotificationWarningModule) = NotificationWarningComponent(this, module)

    fun withPollenInfoModule(module: PollenInfoModule) = PollenInfoComponent(this, module)


    fun inject(activity: TemperatureInfoActivity) {}

    fun inject(activity: DetailInfoActivity) {}

    fun inject(activity: UvInfoActivity) {}

    fun inject(activity: PollutionInfoActivity) {}

    fun inject(activity: WindInfoActivity) {}

    fun inject(activity: BeachWindInfoActivity) {}

    fun inject(activity: LongRangeInfoActivity) {}

    fun inject(activity: LongRangeActivity) {
        activity.baseApi = baseApi
        activity.preferencesManager = preferencesManager
    }

    /**
     * SearchComponent gets the whole graph, while the settings components below get only the
     * preferences and the consent injector.
     */
    fun plus(module: SearchModule) = SearchComponent(this, module)

    fun settingsComponent(module: SettingsModule) = SettingsComponent(module, preferencesManager, cmpLaunchingInjector)

    fun settingsCustomiseComponent(module: SettingsCustomiseModule) =
        SettingsCustomiseComponent(module, preferencesManager, cmpLaunchingInjector)

    /**
     * Consent members are set first, then the preferences and the notifications manager; the
     * alerts page below is filled the same way.
     */
    fun inject(activity: SettingsNotificationsActivity) {
        cmpLaunchingInjector.injectMembers(activity)
        activity.settings = preferencesManager
        activity.notificationManager = notificationsManager
    }

    fun inject(activity: NotificationAlertsActivity) {
        cmpLaunchingInjector.injectMembers(activity)
        activity.settings = preferencesManager
        activity.notificationManager = notificationsManager
    }

    /**
     * Both alert components share the same preferences, notifications manager and consent
     * injector; only their modules differ.
     */
    fun plusPollenAlerts(module: PollenAlertsModule) =
        PollenAlertsComponent(module, preferencesManager, notificationsManager, cmpLaunchingInjector)

    fun plusWarningAlerts(module: WarningAlertsModule) =
        WarningAlertsComponent(module, preferencesManager, notificationsManager, cmpLaunchingInjector)

    fun inject(activity: AcknowledgementsActivity) = cmpLaunchingInjector.injectMembers(activity)

    /**
     * The debug screen takes its OneTrustSDK straight from the factory, a new one on each call,
     * rather than through the consent injector.
     */
    fun inject(activity: DebugActivity) {
        activity.oneTrustSDK = oneTrustSDKFactory.get()
    }

    /**
     * The remove-ads component gets the same preferences and consent injector as settings.
     */
    fun plus(module: WhyAdsActivityModule) = WhyAdsActivityComponent(module, preferencesManager, cmpLaunchingInjector)

    /**
     * WidgetComponent, like SearchComponent, gets the whole graph.
     */
    fun plus(module: WidgetModule) = WidgetComponent(this, module)

    companion object {
        /** The setting that points every request at one host, such as http://127.0.0.1:8080. */
        const val API_URL_PROPERTY = "selrara.api.url"

        // The remote config key that takeovers reads.
        const val TAKEOVER_KEY = "takeover"
    }
}
