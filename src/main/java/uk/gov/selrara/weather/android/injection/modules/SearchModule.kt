package uk.gov.selrara.weather.android.injection.modules

import analytics.SearchAnalytics
import android.app.Activity
import callbacks.SearchCallbacks
import db.DbManager
import di.LazyIntent
import preferences.PreferencesManager
import settings.NotificationSettings
import views.SearchView

/** What one search screen gets for itself; the screen is also the callbacks of its views and store. */
class SearchModule(private val activity: Activity, private val callbacks: SearchCallbacks) {

    /**
     * The view and the store report to the same callbacks, the screen. Every call returns a new
     * instance.
     */
    fun searchView() = SearchView(activity, callbacks)

    fun dbManager() = DbManager(activity, callbacks)

    /**
     * The preferences come from the app component; this module makes none.
     */
    fun notificationSettings(preferences: PreferencesManager) = NotificationSettings(preferences)

    fun lazyIntent() = LazyIntent()

    fun searchAnalytics() = SearchAnalytics(activity)
}
