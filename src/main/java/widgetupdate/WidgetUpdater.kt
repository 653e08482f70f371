package widgetupdate

import android.appwidget.AppWidgetManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import logging.AppLogger
import uk.gov.selrara.weather.android.SelraRaApplication
import utils.LocationUtils
import widget.WidgetForecast
import widget.WidgetType
import widgetbase.BaseWidgetProvider

/**
 * Fetches each widget's forecast from the forecast service, keeps it with the widget and draws the
 * widget; or draws it again from what was kept.
 */
object WidgetUpdater {

    private val component
        get() = SelraRaApplication.appComponent

    /** Keeps a widget's new set-up and draws it with what it has; a refresh then fetches its forecast. */
    @JvmStatic
    fun update(forecast: WidgetForecast) {
        // Saved first: fetch reads the widget back from preferences and gives up with false for an
        // id that was never saved.
        component.widgetPreferences.saveWidget(forecast)
        draw(forecast)
    }

    /** Draws a widget from the forecast kept for it, without the network. */
    @JvmStatic
    fun updateCachedWidget(widgetId: Int) {
        component.widgetPreferences.getWidget(widgetId)?.let { draw(it) }
    }

    /** Draws every placed widget again from what is kept for it. */
    @JvmStatic
    fun updateWidgets(context: Context) {
        WidgetIdProvider.getWidgetIds(context).forEach { updateCachedWidget(it) }
    }

    /**
     * Fetches the widget's forecast, keeps and draws it; [callback] hears whether it worked. On the
     * main thread the work runs on a thread of its own and the callback comes back on the main
     * thread; on any other thread all of it runs in the caller's.
     */
    @JvmStatic
    fun updateWidget(widgetId: Int, explicit: Boolean, callback: ((Boolean) -> Unit)?) {
        AppLogger.debug("Widget %d: refresh (explicit %s)", widgetId, explicit)
        // The fetch blocks on each network call, so it must not run on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            val main = Handler(Looper.getMainLooper())
            Thread {
                val success = fetch(widgetId)
                main.post { callback?.invoke(success) }
            }.start()
        } else {
            val success = fetch(widgetId)
            callback?.invoke(success)
        }
    }

    private fun fetch(widgetId: Int): Boolean {
        val widget = component.widgetPreferences.getWidget(widgetId) ?: return false
        return try {
            // The widget's own location wins, otherwise the device's last known one. With neither,
            // false comes back before any network call and nothing is drawn.
            val position = widget.location?.let { it.latitude to it.longitude }
                ?: LocationUtils.lastKnownLocation(SelraRaApplication.getAppContext())?.let { it.latitude to it.longitude } ?: return false
            val service = component.forecastService
            val site = service.getSite(position.first, position.second).blockingGet().data
            // Only a widget that follows the current location takes the site's name; one set to a
            // place keeps its own.
            if (widget.requiresCurrentLocation) widget.locationName = site.name
            widget.timezone = site.timezone
            if (widget.type == WidgetType.WIDGET_TYPE_DAYS_SIMPLE) {
                val daily = service.getDailySnapshot(site.links.dailySnapshotUrl).blockingGet()
                daily.setTimezoneId(site.timezone)
                widget.steps = daily.filterSteps()
                    .map { WidgetForecast.Step(it.dateInMillis, it.dayWeatherSymbol, null, it.dayActualTempCelsius) }
            } else {
                val hourly = service.getHourlySnapshot(site.links.hourlySnapshotUrl).blockingGet()
                val now = System.currentTimeMillis()
                // the hour under way comes first ("now")
                widget.steps = hourly.days.flatMap { it.timeSteps }.filter { it.dateTimeEndInMillis > now }.map {
                    WidgetForecast.Step(it.dateTimeStartInMillis, it.weatherSymbol, it.precipitationProbabilityValue, it.actualTempCelsius)
                }
                widget.summary = hourly.weatherSummary
                // A missing threshold is kept as 0.
                widget.rainThreshold = hourly.precipitationProbabilityThreshold ?: 0
            }
            widget.updated = System.currentTimeMillis()
            component.widgetPreferences.saveWidget(widget)
            draw(widget)
            true
        } catch (e: Exception) {
            // Any failed call lands here: nothing is saved or drawn, and the caller hears false.
            AppLogger.error(e, "Widget $widgetId: no forecast")
            false
        }
    }

    private fun draw(widget: WidgetForecast) {
        val context = SelraRaApplication.getAppContext()
        AppWidgetManager.getInstance(context).updateAppWidget(widget.widgetId, BaseWidgetProvider.buildViews(context, widget))
    }
}
