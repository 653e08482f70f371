/*
 * Fills a search screen's fields by hand. The view, store, intent helper and analytics are new
 * objects that the module makes on each call. The app-wide services come from the app component.
 */
package uk.gov.selrara.weather.android.injection

import uk.gov.selrara.weather.android.controllers.search.SearchActivity
import uk.gov.selrara.weather.android.injection.modules.SearchModule

/** The search screen's objects: its module's, and the shared ones of the app. */
class SearchComponent(private val app: AppComponent, private val module: SearchModule) {

    fun inject(activity: SearchActivity) {
        activity.mView = module.searchView()
        activity.mDbManager = module.dbManager()
        // Built on the app's preferences store, the same one given to the screen below.
        activity.mNotificationSettings = module.notificationSettings(app.preferencesManager)
        activity.mLazyIntent = module.lazyIntent()
        activity.mSearchAnalytics = module.searchAnalytics()
        activity.mForecastAnalytics = app.analyticsTracker
        activity.baseApi = app.baseApi
        activity.preferencesManager = app.preferencesManager
        activity.mNotificationsManager = app.notificationsManager
        activity.aggregatorApi = app.forecastService
        activity.crashlyticsTracker = app.eventLogger
    }
}
