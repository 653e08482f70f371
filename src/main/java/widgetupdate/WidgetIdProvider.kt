/*
 * Asks AppWidgetManager which widget ids are placed for each provider class in one map, and pairs
 * each provider with the kind of widget it shows. getWidgetIds joins the ids of all providers in
 * map order; getWidgetType looks through the same entries and gives the kind of the first provider
 * that holds the id.
 */
package widgetupdate

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import uk.gov.selrara.weather.android.logic.widgets.provider.WidgetDaysSimpleProvider
import uk.gov.selrara.weather.android.logic.widgets.provider.WidgetHoursDetailedProvider
import uk.gov.selrara.weather.android.logic.widgets.provider.WidgetHoursSimpleProvider
import widget.WidgetType

/** The ids of the placed widgets of all the app's widget providers. */
object WidgetIdProvider {

    /**
     * Two next-rain provider classes from different packages share one kind, so ids placed under
     * either of them are found.
     */
    private val providers: Map<Class<out AppWidgetProvider>, WidgetType> = mapOf(
        WidgetDaysSimpleProvider::class.java to WidgetType.WIDGET_TYPE_DAYS_SIMPLE,
        WidgetHoursSimpleProvider::class.java to WidgetType.WIDGET_TYPE_HOURS_SIMPLE,
        WidgetHoursDetailedProvider::class.java to WidgetType.WIDGET_TYPE_HOURS_DETAILED,
        uk.gov.selrara.weather.android.logic.widgets.provider.WidgetNextRainSimpleProvider::class.java to
            WidgetType.WIDGET_TYPE_NEXT_RAIN_SIMPLE,
        uk.gov.selrara.weather.android.widgets.provider.WidgetNextRainSimpleProvider::class.java to
            WidgetType.WIDGET_TYPE_NEXT_RAIN_SIMPLE,
    )

    private fun ids(context: Context, provider: Class<*>): IntArray =
        AppWidgetManager.getInstance(context).getAppWidgetIds(ComponentName(context, provider))

    /**
     * With ids [3] for the first provider, [5, 8] for the second and none for the rest, the result
     * is [3, 5, 8].
     */
    @JvmStatic
    fun getWidgetIds(context: Context): Array<Int> = providers.keys.flatMap { ids(context, it).toList() }.toTypedArray()

    /** The kind of a placed widget, from its provider; null for an id no provider holds. */
    @JvmStatic
    fun getWidgetType(context: Context, widgetId: Int): WidgetType? =
        providers.entries.firstOrNull { widgetId in ids(context, it.key) }?.value
}
