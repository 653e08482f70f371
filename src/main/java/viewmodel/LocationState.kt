package viewmodel

import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.controllers.widgets.ThemeMode
import uk.gov.selrara.weather.android.widgets.WidgetTheme
import widget.WidgetType

/** What a widget set-up previews: the location (or the device's), the kind of widget and its look. */
data class LocationState(
    val isCurrentLocation: Boolean,
    val locationName: String,
    val widgetType: WidgetType?,
    val themeStyle: ThemeMode,
    val themeOpacity: Int,
) {
    /** The background's alpha and tint, as the older set-up screen's previews take them. */
    val alpha: Int
        get() = theme().backgroundAlpha

    val color: Int
        get() = theme().backgroundTint

    private fun theme() = WidgetTheme.create(SelraRaApplication.getAppContext(), themeStyle, themeOpacity)
}
