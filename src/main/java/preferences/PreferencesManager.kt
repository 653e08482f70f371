package preferences

import android.content.Context
import android.content.SharedPreferences
import uk.gov.selrara.weather.android.model.PinpointConfig

/**
 * The app's settings and counters, kept in SharedPreferences. The one settings store: imports of
 * h8.PreferencesManager and settings.PreferencesManager point here.
 */
class PreferencesManager(context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    var appLaunchCount: Int
        get() = prefs.getInt("appLaunchCount", 0)
        set(value) = prefs.edit().putInt("appLaunchCount", value).apply()

    var sessionCount: Int
        get() = prefs.getInt("sessionCount", 0)
        set(value) = prefs.edit().putInt("sessionCount", value).apply()

    var tabNavShown: Boolean
        get() = prefs.getBoolean("tabNavShown", false)
        set(value) = prefs.edit().putBoolean("tabNavShown", value).apply()

    /** The stored Pinpoint settings, or null before the first download. */
    val pinpointConfig: PinpointConfig?
        get() = prefs.getString("pinpointAppId", null)?.let {
            PinpointConfig(it, prefs.getString("pinpointCognitoPoolId", null), prefs.getString("pinpointRegion", null))
        }

    /** Stores a downloaded config; true when it differs from the one stored before. */
    fun updatePinpointConfig(config: PinpointConfig): Boolean {
        if (config == pinpointConfig) return false
        prefs.edit()
            .putString("pinpointAppId", config.pinpointAppId)
            .putString("pinpointCognitoPoolId", config.pinpointCognitoPoolId)
            .putString("pinpointRegion", config.pinpointRegion)
            .apply()
        return true
    }

    /** The base map style of the maps: light, or dark. */
    val mapStyle: String
        get() = prefs.getString("mapStyle", "light")!!

    /** How the warnings tab was last shown: 0 map, 1 list. */
    val warningsViewMode: Int
        get() = prefs.getInt("warningsViewMode", 0)

    fun saveWarningsViewMode(mode: Int) = prefs.edit().putInt("warningsViewMode", mode).apply()
}
