package preferences

import android.content.Context
import android.content.SharedPreferences
import player.VideoSettings
import uk.gov.selrara.imaging.sdk.android.library.model.MapLayerType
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

    /** Whether the store last said the user owns the remove-ads product (BillingController stores it). */
    fun isAdFree(): Boolean = prefs.getBoolean("adFree", false)

    fun setAdFree(adFree: Boolean) = prefs.edit().putBoolean("adFree", adFree).apply()

    /** The stored Pinpoint settings, or null before the first download. */
    val pinpointConfig: PinpointConfig?
        get() = prefs.getString("pinpointAppId", null)?.let {
            PinpointConfig(it, prefs.getString("pinpointCognitoPoolId", null), prefs.getString("pinpointRegion", null))
        }

    /** The warning region of the saved location with this geohash, and its description. */
    fun setWarningRegion(geohash: String, region: String?, description: String?) = prefs.edit()
        .putString("warningRegion_$geohash", region).putString("warningDescription_$geohash", description).apply()

    /** The pollen region of the saved location with this geohash, and its description. */
    fun setPollenRegion(geohash: String, region: String?, description: String?) = prefs.edit()
        .putString("pollenRegion_$geohash", region).putString("pollenDescription_$geohash", description).apply()

    /** The video player's settings; autoplay is off until the viewer starts a video. */
    fun getVideoSettings() = VideoSettings(prefs.getBoolean("videoAutoPlay", false))

    fun setAutoPlayEnabled(enabled: Boolean) = prefs.edit().putBoolean("videoAutoPlay", enabled).apply()

    /** The captions choice the viewer made in the player, else the system's caption setting. */
    fun areCaptionsEnabled(systemEnabled: Boolean) = prefs.getBoolean("videoCaptions", systemEnabled)

    /** Keeps the viewer's captions choice (the player's captions flag). */
    fun setPlayerFlag(enabled: Boolean) = prefs.edit().putBoolean("videoCaptions", enabled).apply()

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

    /** The layer last chosen on the weather map, or null before the first choice. */
    var mapLayerType: MapLayerType?
        get() = prefs.getString("mapLayerType", null)?.let { MapLayerType.valueOf(it) }
        set(value) = prefs.edit().putString("mapLayerType", value?.name).apply()

    /** Whether the map legend shows the detailed rainfall colours. */
    fun isLegendEnabled(): Boolean = prefs.getBoolean("legendEnabled", false)
}
