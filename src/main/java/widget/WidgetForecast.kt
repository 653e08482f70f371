package widget

import uk.gov.selrara.weather.android.controllers.widgets.ThemeMode
import uk.gov.selrara.weather.android.model.MetLocation

/**
 * One placed widget: what it shows (its kind, a saved location or the device's, its look) and the
 * forecast last fetched for it, which is drawn again without the network (after a reboot).
 */
class WidgetForecast(
    val widgetId: Int,
    val type: WidgetType,
    /** The saved location shown, or null when the widget follows the device location. */
    val location: MetLocation?,
    val themeStyle: ThemeMode,
    /** 0 to 100 */
    val themeOpacity: Int,
) {
    var locationName: String? = location?.name
    var timezone: String? = null
    var updated: Long = 0
    /** Days (days widget) or hours (the others) from now on. */
    var steps: List<Step> = emptyList()
    var summary: String? = null
    /** The chance of precipitation, in percent, from which a step counts as rain. */
    var rainThreshold: Int = 0

    val requiresCurrentLocation: Boolean
        get() = location == null

    class Step(val time: Long, val symbol: Int?, val precipitation: Int?, val temperature: Double?)
}
