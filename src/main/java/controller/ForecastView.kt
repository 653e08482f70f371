package controller

/** What the forecast screen does when a card's key or link is tapped (ForecastActivity). */
interface ForecastView {
    /**
     * The level may be null, and the key must still show without it.
     */
    fun showAirQualityKey(level: String?, date: String)
    fun showMapThumbnail()
    fun showMoreDetails()
    fun showPollenKey(level: String?, date: String, description: String?)
    fun managePollenAlerts()
    fun showTideTimesKey()
    fun showUvKey()
    fun showWindKey()
}
