package uk.gov.selrara.weather.android.notifications

import logging.AppLogger
import preferences.PreferencesManager

/**
 * Push and campaign messaging through Pinpoint, set up from the config that PinpointUpdateWorker
 * downloads.
 */
class PinpointManager(private val preferences: PreferencesManager) {

    /** The config in use; the stored one until a newer download replaces it. */
    var config = preferences.pinpointConfig
        /**
         * Only onConfigChanged replaces the config.
         */
        private set

    fun onConfigChanged() {
        // This re-reads the stored config, so call it after PinpointUpdateWorker saves a new one.
        config = preferences.pinpointConfig
        AppLogger.info("Pinpoint config now app %s in %s", config?.pinpointAppId, config?.pinpointRegion)
    }
}
