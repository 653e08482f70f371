package viewmodel

import android.app.Activity
import android.appwidget.AppWidgetManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import store.LocationStore
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.controllers.widgets.ThemeMode
import uk.gov.selrara.weather.android.model.MetLocation
import widget.WidgetForecast
import widget.WidgetType
import widgetupdate.WidgetIdProvider

/**
 * A widget's set-up: the choice of location (the first option is the device location, then the
 * saved locations), the theme and transparency, and the widget record they make.
 */
class WidgetConfigViewModel : ViewModel() {

    val selectedIndex = MutableLiveData(0)
    val locationNames = MutableLiveData<Array<String>?>()
    val locationState = MutableLiveData<LocationState>()
    val useLocation = MutableLiveData(true)
    /** The widget as set up so far; null while the widget id names no widget of the app. */
    val forecast = MutableLiveData<WidgetForecast?>()
    val theme = MutableLiveData(ThemeMode.AUTO)
    /** In percent: 0 is an opaque background. */
    val transparency = MutableLiveData(0)

    var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID
        private set

    val isValid: Boolean
        get() = appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID && forecast.value != null

    private var widgetType: WidgetType? = null
    private var locations: List<MetLocation> = emptyList()
    /** null: the device location. */
    private var selected: MetLocation? = null
    private var currentLocationName = ""

    fun attach(activity: Activity) {
        currentLocationName = activity.getString(R.string.widget_current_location)
        refreshLocations()
    }

    /** Takes the widget being set up; one set up before keeps its location and look. */
    fun loadWidget(widgetId: Int, activity: Activity) {
        appWidgetId = widgetId
        widgetType = WidgetIdProvider.getWidgetType(activity, widgetId)
        SelraRaApplication.appComponent.widgetPreferences.getWidget(widgetId)?.let {
            selected = it.location
            theme.value = it.themeStyle
            transparency.value = 100 - it.themeOpacity
        }
        update()
    }

    fun selectLocation(index: Int) {
        selected = if (index == 0) null else locations[index - 1]
        update()
    }

    /** Shows this location in the widget (a location just found by search), or the device's. */
    fun saveLocation(activity: Activity, isCurrentLocation: Boolean, location: MetLocation?) {
        selected = if (isCurrentLocation) null else location
        update()
    }

    /** Reads the saved locations again (after one was added). */
    fun refreshLocations() {
        locations = LocationStore.getLocations()
        locationNames.value = arrayOf(currentLocationName) + locations.map { it.name }
        update()
    }

    fun setTheme(mode: ThemeMode) {
        theme.value = mode
        update()
    }

    fun setTransparency(percent: Int) {
        transparency.value = percent
        update()
    }

    private fun update() {
        val location = selected
        val opacity = 100 - transparency.value!!
        selectedIndex.value = if (location == null) 0 else locations.indexOfFirst { it.geohash == location.geohash } + 1
        useLocation.value = location == null
        locationState.value =
            LocationState(location == null, location?.name ?: currentLocationName, widgetType, theme.value!!, opacity)
        forecast.value = widgetType?.let { WidgetForecast(appWidgetId, it, location, theme.value!!, opacity) }
    }
}
