package widgetbase

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.view.View
import android.widget.RemoteViews
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.widgets.WidgetBootReceiver
import uk.gov.selrara.weather.android.widgets.WidgetRefreshActivity
import uk.gov.selrara.weather.android.widgets.WidgetRefreshBroadcastReceiver
import uk.gov.selrara.weather.android.widgets.WidgetRefreshJob
import uk.gov.selrara.weather.android.widgets.WidgetTheme
import utils.DateUtils
import utils.TemperatureFormatter
import widget.WidgetForecast
import widget.WidgetType
import widgetupdate.WidgetIdProvider
import widgetupdate.WidgetUpdater

/**
 * The home-screen widgets' provider: a placed widget is drawn from what is kept for it and then
 * refreshed; the first widget turns on the boot receiver and the periodic refresh, the last one off.
 */
open class BaseWidgetProvider : AppWidgetProvider() {

    override fun onEnabled(context: Context) {
        WidgetBootReceiver.enable(context)
        WidgetRefreshJob.schedulePeriodicRefresh(context)
    }

    override fun onDisabled(context: Context) {
        // the boot receiver and the job serve the widgets of every provider
        if (WidgetIdProvider.getWidgetIds(context).isEmpty()) {
            WidgetBootReceiver.disable(context)
            WidgetRefreshJob.cancelPeriodicRefresh(context)
        }
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        appWidgetIds.forEach {
            WidgetUpdater.updateCachedWidget(it)
            context.sendBroadcast(WidgetRefreshBroadcastReceiver.buildRefreshIntent(context, it))
        }
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        appWidgetIds.forEach { SelraRaApplication.appComponent.widgetPreferences.removeWidget(it) }
    }

    companion object {
        private const val CELLS = 4

        /** The widget's views: location, look, refresh button and its forecast. */
        @JvmStatic
        fun buildViews(context: Context, widget: WidgetForecast): RemoteViews {
            val views = RemoteViews(context.packageName, widget.type.layout)
            val theme = WidgetTheme.create(context, widget.themeStyle, widget.themeOpacity)
            views.setTextViewText(R.id.txt_location, widget.locationName)
            views.setTextColor(R.id.txt_location, theme.textColor)
            views.setTextColor(R.id.txt_weather_heading, theme.textColor)
            views.setTextViewCompoundDrawables(
                R.id.txt_location, if (widget.requiresCurrentLocation) R.drawable.ic_current_location else 0, 0, 0, 0)
            views.setInt(R.id.img_background, "setImageAlpha", theme.backgroundAlpha)
            views.setInt(R.id.img_background, "setColorFilter", theme.backgroundTint)
            views.setInt(R.id.widget_logo, "setColorFilter", theme.iconTint)
            views.setInt(R.id.btn_refresh, "setColorFilter", theme.iconTint)
            views.setOnClickPendingIntent(
                R.id.btn_refresh,
                if (widget.requiresCurrentLocation) WidgetRefreshActivity.createPendingIntent(context, widget.widgetId, true)
                else WidgetRefreshBroadcastReceiver.getRefreshPendingIntent(context, widget.widgetId))
            if (widget.type == WidgetType.WIDGET_TYPE_NEXT_RAIN_SIMPLE) {
                bindNextRain(context, views, widget, theme)
            } else {
                views.removeAllViews(R.id.forecast_container)
                widget.steps.take(CELLS).forEachIndexed { i, step -> views.addView(R.id.forecast_container, cell(context, widget, theme, i, step)) }
            }
            return views
        }

        private fun cell(context: Context, widget: WidgetForecast, theme: WidgetTheme, index: Int, step: WidgetForecast.Step): RemoteViews {
            val tz = widget.timezone
            return when (widget.type) {
                WidgetType.WIDGET_TYPE_DAYS_SIMPLE -> RemoteViews(context.packageName, R.layout.widget_day_cell).apply {
                    val label = if (DateUtils.isToday(step.time, tz)) context.getString(R.string.appwidget_today_indication)
                    else DateUtils.formatDayShortName(step.time, tz)
                    setTextViewText(R.id.txt_day, label)
                    setTextColor(R.id.txt_day, theme.textColor)
                }
                WidgetType.WIDGET_TYPE_HOURS_DETAILED -> RemoteViews(context.packageName, R.layout.widget_hour_detailed_cell).apply {
                    setTextViewText(R.id.txt_time, hourLabel(context, index, step.time, tz))
                    setTextViewText(R.id.txt_precipitation, step.precipitation?.let { if (it < 5) "<5%" else "$it%" })
                    setTextViewText(R.id.txt_temperature, step.temperature?.let { TemperatureFormatter.formatTemperature(it, SelraRaApplication.appComponent.preferencesManager.usesFahrenheit()) })
                    listOf(R.id.txt_time, R.id.txt_precipitation, R.id.txt_temperature).forEach { setTextColor(it, theme.textColor) }
                }
                else -> RemoteViews(context.packageName, R.layout.widget_hour_cell).apply {
                    setTextViewText(R.id.txt_time, hourLabel(context, index, step.time, tz))
                    setTextColor(R.id.txt_time, theme.textColor)
                }
            }.apply { setImageViewResource(R.id.img_weather, icon(step.symbol)) }
        }

        private fun hourLabel(context: Context, index: Int, time: Long, tz: String?) =
            if (index == 0) context.getString(R.string.appwidget_now_indication) else DateUtils.formatDateTimeHourMinute(context, time, tz)

        /** The first hour with a chance of precipitation of at least the threshold, or the summary. */
        private fun bindNextRain(context: Context, views: RemoteViews, widget: WidgetForecast, theme: WidgetTheme) {
            val rain = widget.steps.firstOrNull { (it.precipitation ?: 0) >= widget.rainThreshold }
            views.setViewVisibility(R.id.txt_status, if (widget.steps.isEmpty()) View.VISIBLE else View.GONE)
            views.setTextViewText(R.id.txt_status, context.getString(R.string.appwidget_no_forecast))
            views.setTextViewText(R.id.txt_next_rain, widget.summary)
            views.setViewVisibility(R.id.next_rain_row, if (rain == null) View.GONE else View.VISIBLE)
            if (rain != null) {
                views.setImageViewResource(R.id.img_icon, icon(rain.symbol))
                views.setTextViewText(R.id.txt_time, DateUtils.formatDateTimeHourMinute(context, rain.time, widget.timezone))
            }
            views.setTextColor(R.id.txt_label, theme.highlightTextColor)
            listOf(R.id.txt_status, R.id.txt_next_rain, R.id.txt_time).forEach { views.setTextColor(it, theme.textColor) }
        }

        private fun icon(symbol: Int?) = when (symbol) {
            0 -> R.drawable.weather_weather_clear_night
            1 -> R.drawable.status_sunny_day
            2 -> R.drawable.weather_weather_partly_cloudy_night_2
            3, 7, 8 -> R.drawable.weather_weather_cloudy_2
            else -> R.drawable.weather_weather_cloudy_3
        }
    }
}
