package uk.gov.selrara.weather.android.model

/**
 * Data model for Daily Snapshot api response
 */
class ResponseDailySnapshot {
    lateinit var data: DailySnapshot
    /**
     * Set when this object is constructed, not when the response was received or parsed.
     */
    var apiResponseTime: Long = System.currentTimeMillis()

}
