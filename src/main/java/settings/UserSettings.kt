package settings

import android.content.Context
import android.content.SharedPreferences
import uk.gov.selrara.weather.android.improverTrial.ImproverTrialUpdatedEvent
import uk.gov.selrara.weather.android.improverTrial.EventBus
import uk.gov.selrara.weather.android.improverTrial.ImproverTrialStatus

/** The user's own choices, kept in the app's "settings" SharedPreferences. */
class UserSettings(context: Context) {

    /**
     * Private to the app; all keys below live in this one file.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    fun isImproverOptedIn(): Boolean = prefs.getBoolean("improverOptedIn", false)

    /** Saves the choice and tells the banners on screen of it. */
    fun setImproverOptedIn(optedIn: Boolean) {
        // apply() writes in the background, but reads from prefs see the new value at once.
        prefs.edit().putBoolean("improverOptedIn", optedIn).apply()
        // Published after the edit, so a banner that reads the setting gets the new value.
        EventBus.publish(ImproverTrialUpdatedEvent())
    }

    /** Whether the user hid the improver banner while the trial had this status. */
    fun isImproverBannerHidden(status: ImproverTrialStatus): Boolean = prefs.getBoolean(bannerHiddenKey(status), false)

    fun hideImproverBanner(status: ImproverTrialStatus) = prefs.edit().putBoolean(bannerHiddenKey(status), true).apply()

    /**
     * One key per trial state: hiding the banner in one state leaves it shown when the state
     * changes.
     */
    private fun bannerHiddenKey(status: ImproverTrialStatus) = "improverBannerHidden_${status.state}"
}
