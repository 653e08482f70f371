package uk.gov.selrara.weather.android.persistence.widget

import android.content.Context
import com.google.gson.Gson
import uk.gov.selrara.weather.android.model.MetLocation
import widget.WidgetForecast

/** What the widgets keep: each widget's set-up and last forecast, and the location permission state. */
class WidgetPreferences(context: Context) {

    /**
     * This file holds every widget, each under its own key.
     */
    private val prefs = context.getSharedPreferences("widgets", Context.MODE_PRIVATE)
    private val gson = Gson()

    /** True once location access was granted in a widget set-up, until it is refused. */
    fun isLocationPermissionRequested(): Boolean = prefs.getBoolean(KEY_PERMISSION_REQUESTED, false)

    fun setLocationPermissionRequested(requested: Boolean) =
        prefs.edit().putBoolean(KEY_PERMISSION_REQUESTED, requested).apply()

    /**
     * A refusal clears the flag.
     */
    fun onLocationPermissionDenied() = setLocationPermissionRequested(false)

    /**
     * Null when no entry is stored for this widget id.
     */
    fun getWidget(widgetId: Int): WidgetForecast? =
        prefs.getString(key(widgetId), null)?.let { gson.fromJson(it, WidgetForecast::class.java) }

    /**
     * This overwrites any entry with the same widget id.
     */
    fun saveWidget(widget: WidgetForecast) = prefs.edit().putString(key(widget.widgetId), gson.toJson(widget)).apply()

    fun removeWidget(widgetId: Int) = prefs.edit().remove(key(widgetId)).apply()

    /** A widget that follows the device location. */
    fun isWidgetFlagged(widgetId: Int): Boolean = getWidget(widgetId)?.requiresCurrentLocation == true

    fun getWidgetLocation(widgetId: Int): MetLocation? = getWidget(widgetId)?.location

    /** Keeps [location] for the widget, its old "name, area" name split in two. */
    fun setWidgetLocation(widgetId: Int, location: MetLocation) {
        // This changes the caller's location object in place before saving.
        location.setNameAreaFromAddress(location.name)
        // A widget with no saved entry is left unsaved.
        val json = gson.toJsonTree(getWidget(widgetId) ?: return).asJsonObject
        // Only the location is replaced; the other stored fields stay as they were.
        json.add("location", gson.toJsonTree(location))
        prefs.edit().putString(key(widgetId), json.toString()).apply()
    }

    /**
     * For example, widget 42 is kept under "widget_42".
     */
    private fun key(widgetId: Int) = "widget_$widgetId"

    private companion object {
        const val KEY_PERMISSION_REQUESTED = "locationPermissionRequested"
    }
}
