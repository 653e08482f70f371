package uk.gov.selrara.weather.android.improverTrial

/** Published on the event bus when the forecast data source changes between improver and current data. */
class ImproverDataSourceChangedEvent(private val improver: Boolean) {
    /**
     * True when the new source is the improver data.
     */
    fun isImprover(): Boolean = improver
}
