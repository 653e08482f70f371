package analytics

import logging.AppLogger

/**
 * Records events and caught exceptions for crash reports; here they go to the log.
 */
class EventLogger {

    fun logEvent(name: String, tags: Map<String, String?>) = AppLogger.info("%s %s", name, tags)

    fun logException(t: Throwable) = AppLogger.error(t, "Recorded exception")
}
