package widget

import uk.gov.selrara.weather.android.R

/** The kinds of home-screen widget, one per provider, each with the layout it is drawn in. */
enum class WidgetType(val layout: Int) {
    WIDGET_TYPE_DAYS_SIMPLE(R.layout.widget_days_simple),
    WIDGET_TYPE_HOURS_SIMPLE(R.layout.widget_hours_simple),
    WIDGET_TYPE_HOURS_DETAILED(R.layout.widget_hours_detailed),
    WIDGET_TYPE_NEXT_RAIN_SIMPLE(R.layout.widget_next_rain),
}
