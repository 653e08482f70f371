package preferences

import android.content.Context
import android.content.SharedPreferences
import player.VideoSettings
import androidx.core.app.NotificationManagerCompat
import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.gdpr.isPerformanceConsentGiven
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import uk.gov.selrara.imaging.sdk.android.library.model.MapLayerType
import uk.gov.selrara.weather.android.model.PinpointConfig

/**
 * The app's settings and counters, kept in SharedPreferences.
 */
class PreferencesManager(context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    var appLaunchCount: Int
        get() = prefs.getInt("appLaunchCount", 0)
        set(value) = prefs.edit().putInt("appLaunchCount", value).apply()

    var sessionCount: Int
        get() = prefs.getInt("sessionCount", 0)
        set(value) = prefs.edit().putInt("sessionCount", value).apply()

    /** The version code whose upgrade tasks last ran (AppUpgradeTasks). */
    var lastUpgradeVersion: Int
        get() = prefs.getInt("lastUpgradeVersion", 0)
        set(value) = prefs.edit().putInt("lastUpgradeVersion", value).apply()

    /** Whether a push with this id was already shown (PushMessagingService). */
    fun isNotificationShown(id: String): Boolean = prefs.getStringSet("shownNotifications", null)?.contains(id) ?: false

    fun markNotificationShown(id: String) = prefs.edit()
        .putStringSet("shownNotifications", (prefs.getStringSet("shownNotifications", null) ?: emptySet()) + id).apply()

    /** The latest pushed warning, read by the widgets when they refresh. */
    fun saveWarning(warningId: String?, severity: String?) = prefs.edit()
        .putString("pushWarningId", warningId).putString("pushWarningSeverity", severity).apply()

    var tabNavShown: Boolean
        get() = prefs.getBoolean("tabNavShown", false)
        set(value) = prefs.edit().putBoolean("tabNavShown", value).apply()

    /** Whether temperatures are shown in Fahrenheit rather than Celsius (the units option "°F and mph"). */
    fun usesFahrenheit(): Boolean = getSavedOption() == 2

    /** The unit of wind speeds: km/h for the units option "°C and km/h", else mph. */
    fun windSpeedUnit(): String = if (getSavedOption() == 1) "km/h" else "mph"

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

    /** The warning region of the saved location with this geohash (none when its site is not known). */
    fun getWarningRegion(geohash: String): String? = prefs.getString("warningRegion_$geohash", null)

    fun getWarningDescription(geohash: String): String? = prefs.getString("warningDescription_$geohash", null)

    fun getPollenRegion(geohash: String): String? = prefs.getString("pollenRegion_$geohash", null)

    fun getPollenDescription(geohash: String): String? = prefs.getString("pollenDescription_$geohash", null)

    /** A saved location has warnings when its forecast site lies in a warning region. */
    fun isWarningsEnabled(geohash: String): Boolean = !getWarningRegion(geohash).isNullOrEmpty()

    /** Whether the user asked for the alerts of this warning region (off until asked). */
    fun isWarningRegionEnabled(region: String): Boolean = prefs.getBoolean("warningRegionEnabled_$region", false)

    fun setWarningRegionEnabled(region: String, enabled: Boolean) =
        prefs.edit().putBoolean("warningRegionEnabled_$region", enabled).apply()

    fun isPollenRegionEnabled(region: String): Boolean = prefs.getBoolean("pollenRegionEnabled_$region", false)

    fun setPollenRegionEnabled(region: String, enabled: Boolean) =
        prefs.edit().putBoolean("pollenRegionEnabled_$region", enabled).apply()

    /** The units option the user chose on the customise page, or -1 before any choice. */
    fun getSelectedOption(): Int = prefs.getInt("unitsOption", -1)

    fun setSelectedOption(option: Int) = prefs.edit().putInt("unitsOption", option).apply()

    /** The units option in force: the user's choice, else the first option. */
    fun getSavedOption(): Int = getSelectedOption().takeIf { it >= 0 } ?: 0

    /** Whether the home-screen widgets highlight the current hour. */
    fun isHighlightEnabled(): Boolean = prefs.getBoolean("widgetHighlight", false)

    fun setHighlightEnabled(enabled: Boolean) = prefs.edit().putBoolean("widgetHighlight", enabled).apply()

    /** Whether rainfall is drawn in the colour-blind-safe palette (the map legend's detailed colours). */
    fun isAccessibleRainfallEnabled(): Boolean = prefs.getBoolean("accessibleRainfall", false)

    fun setAccessibleRainfallEnabled(enabled: Boolean) = prefs.edit().putBoolean("accessibleRainfall", enabled).apply()

    /** The video player's settings; autoplay is off until the viewer starts a video. */
    fun getVideoSettings() = VideoSettings(prefs.getBoolean("videoAutoPlay", false))

    fun setAutoPlayEnabled(enabled: Boolean) = prefs.edit().putBoolean("videoAutoPlay", enabled).apply()

    /** The captions choice the viewer made in the player, else the system's caption setting. */
    fun areCaptionsEnabled(systemEnabled: Boolean) = prefs.getBoolean("videoCaptions", systemEnabled)

    /** Keeps the viewer's captions choice (the player's captions flag). */
    fun setCaptionsEnabled(enabled: Boolean) = prefs.edit().putBoolean("videoCaptions", enabled).apply()

    /** When a downloaded config last replaced the stored one; null before the first. */
    val pinpointConfigUpdated: java.util.Date?
        get() = prefs.getLong("pinpointConfigUpdated", 0L).takeIf { it > 0 }?.let { java.util.Date(it) }

    /** Stores a downloaded config; true when it differs from the one stored before. */
    fun updatePinpointConfig(config: PinpointConfig): Boolean {
        if (config == pinpointConfig) return false
        prefs.edit()
            .putString("pinpointAppId", config.pinpointAppId)
            .putString("pinpointCognitoPoolId", config.pinpointCognitoPoolId)
            .putString("pinpointRegion", config.pinpointRegion)
            .putLong("pinpointConfigUpdated", System.currentTimeMillis())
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

    /** Whether the survey of this key was dismissed or taken (GenericSurveyView, the dashboard's feedback card). */
    fun isSurveyDismissed(key: String): Boolean = prefs.getBoolean("surveyDismissed_$key", false)

    fun dismissSurvey(key: String) = prefs.edit().putBoolean("surveyDismissed_$key", true).apply()

    fun markReviewed() = prefs.edit().putBoolean("reviewed", true).apply()

    fun setReviewPromptCount(count: Int) = prefs.edit().putInt("reviewPromptCount", count).apply()

    /** Whether remote config runs the forecast accuracy survey. */
    fun isAccuracySurveyEnabled(): Boolean = FirebaseRemoteConfig.getInstance().getBoolean("accuracy_survey_enabled")

    /** The page of the accuracy survey card the user is on. */
    fun getAccuracySurveyPage(): Int = prefs.getInt("accuracySurveyPage", 0)

    fun setAccuracySurveyPage(page: Int) = prefs.edit().putInt("accuracySurveyPage", page).apply()

    fun isAccuracySurveyExpanded(): Boolean = prefs.getBoolean("accuracySurveyExpanded", false)

    fun setAccuracySurveyExpanded(expanded: Boolean) = prefs.edit().putBoolean("accuracySurveyExpanded", expanded).apply()

    /** When the accuracy survey was last answered, in epoch milliseconds; 0 for never. */
    fun getAccuracySurveyLastCompleted(): Long = prefs.getLong("accuracySurveyLastCompleted", 0)

    fun markAccuracySurveyCompleted() = prefs.edit().putLong("accuracySurveyLastCompleted", System.currentTimeMillis()).apply()

    /** The layer last chosen on the weather map, or null before the first choice. */
    var mapLayerType: MapLayerType?
        get() = prefs.getString("mapLayerType", null)?.let { MapLayerType.valueOf(it) }
        set(value) = prefs.edit().putString("mapLayerType", value?.name).apply()

    /** Records that the user was asked for location and refused or dismissed the prompt. */
    fun setLocationPromptShown() = prefs.edit().putBoolean("locationPromptShown", true).apply()

    /** Once the prompt was shown, location is asked for through the app's settings page. */
    fun shouldShowLocationRationale(): Boolean = prefs.getBoolean("locationPromptShown", false)

    /** The user's consent to performance measurement (the consent banner's answer). */
    fun hasConsent(): Boolean = isPerformanceConsentGiven(SelraRaApplication.getAppContext())

    fun setNotificationsEnabled(enabled: Boolean) = prefs.edit().putBoolean("notificationsEnabled", enabled).apply()

    /** Whether the system lets the app post notifications. */
    fun areNotificationsPermitted(): Boolean = NotificationManagerCompat.from(SelraRaApplication.getAppContext()).areNotificationsEnabled()

    fun onNotificationPermissionRequested() = prefs.edit().putBoolean("notificationPermissionRequested", true).apply()

    fun isNotificationPermissionRequested(): Boolean = prefs.getBoolean("notificationPermissionRequested", false)

    /** The what's new dialog was confirmed since the last upgrade (AppUpgradeTasks). */
    fun isWhatsNewSeen(): Boolean = prefs.getInt("whatsNewSeen", 0) == lastUpgradeVersion

    fun setWhatsNewSeen() = prefs.edit().putInt("whatsNewSeen", lastUpgradeVersion).apply()

    fun isReviewed(): Boolean = prefs.getBoolean("reviewed", false)

    fun isPollenPromptAnswered(): Boolean = prefs.getBoolean("pollenPromptAnswered", false)

    fun setPollenPromptAnswered() = prefs.edit().putBoolean("pollenPromptAnswered", true).apply()

    /** The dashboard's remove-ads prompt. */
    fun isPromptShown(): Boolean = prefs.getBoolean("promptShown", false)

    fun setPromptShown() = prefs.edit().putBoolean("promptShown", true).apply()
}
