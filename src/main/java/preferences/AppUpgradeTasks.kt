package preferences

import android.content.Context
import store.LocationStore
import uk.gov.selrara.weather.android.notifications.NotificationsManager
import uk.gov.selrara.weather.android.notifications.PinpointUpdateWorker

/**
 * Work to do once after the app is upgraded: the saved locations are sent to the push endpoint
 * again and the periodic Pinpoint config update is rescheduled. Runs once per version code.
 */
class AppUpgradeTasks(
    private val context: Context,
    private val preferencesManager: PreferencesManager,
    private val notificationsManager: NotificationsManager
) {

    fun execute(versionCode: Int) {
        if (preferencesManager.lastUpgradeVersion >= versionCode) {
            return
        }
        notificationsManager.setLocations(LocationStore.getLocations())
        PinpointUpdateWorker.schedule(context)
        preferencesManager.lastUpgradeVersion = versionCode
    }
}
