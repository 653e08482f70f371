package uk.gov.selrara.weather.android.model

/**
 * Data model for Hourly Snapshot api response
 */
class ResponseHourlySnapshot {
    lateinit var data: HourlySnapshot
    /**
     * Set when this object is constructed, not when the response was received or parsed.
     */
    var apiResponseTime: Long = System.currentTimeMillis()

}
